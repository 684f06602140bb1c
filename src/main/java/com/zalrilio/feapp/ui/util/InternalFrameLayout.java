/*
 * Holds one internal frame's saved position, size, layer and visibility, keyed by a name and index
 * written as name@idx. It is built from a stored pair of strings, copied from another layout or
 * given field by field. Bounds, layer and visibility can change later, but name and index have no
 * setters, so getKey, equals and hashCode stay stable.
 */
package com.zalrilio.feapp.ui.util;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InternalFrameLayout
{
    private Logger logger = Logger.getLogger("InternalFrameLayout");

    private String name;
    /**
     * Stays -1 when parsing fails before the index is read.
     */
    private int idx = -1;
    private int x;
    private int y;
    private int width;
    private int height;
    private int layer;
    private boolean visible;

    /**
     * Expects layoutString as name@idx and infoString as x,y,width,height,layer,visible; for
     * example "editor@2" and "10,20,300,200,1,true" give a visible 300 by 200 frame at 10,20 on
     * layer 1. Visibility is true only when the sixth token equals TRUE ignoring case.
     */
    public InternalFrameLayout(String layoutString, String infoString)
    {
        try
        {
            StringTokenizer infoTokenizer = new StringTokenizer(infoString, ",");
            StringTokenizer keyAry = new StringTokenizer(layoutString, "@");
            name = keyAry.nextToken();
            idx = Integer.parseInt(keyAry.nextToken());
            x = Integer.parseInt(infoTokenizer.nextToken());
            y = Integer.parseInt(infoTokenizer.nextToken());
            width = Integer.parseInt(infoTokenizer.nextToken());
            height = Integer.parseInt(infoTokenizer.nextToken());
            layer = Integer.parseInt(infoTokenizer.nextToken());
            visible = infoTokenizer.nextToken().equalsIgnoreCase("TRUE");
        }
        catch (Exception e)
        {
            // A missing token or bad number lands here; name becomes empty while fields parsed
            // before the failure keep their values.
            logger.log(Level.SEVERE, "Error in constructor - InternalFrameLayout(String key, String value)", e);
            name = "";
        }
    }

    /**
     * A null layout throws on its first getter and is caught, leaving name empty and idx -1.
     */
    public InternalFrameLayout(InternalFrameLayout layout)
    {
        try
        {
            name = layout.getName();
            idx = layout.getIdx();
            x = layout.getX();
            y = layout.getY();
            width = layout.getWidth();
            height = layout.getHeight();
            layer = layout.getLayer();
            visible = layout.isVisible();
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error in constructor - InternalFrameLayout(InternalFrameLayout layout)", e);
            name = "";
        }
    }

    public InternalFrameLayout(String name, int idx, int x, int y, int width, int height, int layer, boolean visible)
    {
        this.name = name;
        this.idx = idx;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.layer = layer;
        this.visible = visible;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setLayer(int layer)
    {
        this.layer = layer;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Same text as toString, which also feeds hashCode.
     */
    public String getKey()
    {
        return name + "@" + idx;
    }

    public String getName()
    {
        return name;
    }

    public int getIdx()
    {
        return idx;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getLayer()
    {
        return layer;
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Identity is name and index only, so two layouts of the same frame are equal even with
     * different bounds or visibility.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        else if (o instanceof InternalFrameLayout)
        {
            if ((((InternalFrameLayout)o).name).equals(name) && ((InternalFrameLayout)o).idx == idx)
                return true;
            else
                return false;
        }
        return false;
    }

    public String toString()
    {
        return name + "@" + idx;
    }

    /**
     * Equal layouts share name and idx, so they build the same string and get the same hash.
     */
    public int hashCode()
    {
        return toString().hashCode();
    }

}
