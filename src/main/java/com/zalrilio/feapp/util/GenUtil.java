package com.zalrilio.feapp.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 *                  General Utility Class
 */

public class GenUtil {

    /* Quote string, try replace "'" with "''" */
    public static String quote(String s) {
        // Doubles every single quote for SQL string literals, e.g. it's becomes it''s. Null stays
        // null.
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s);
        for (int i=0; i<sb.length(); i++) {
            if (sb.charAt(i) == '\'') {
                sb.insert(i+1, '\'');
                // Skip the quote just inserted so it is not doubled again.
                i++;
            }
        }
        // When nothing was doubled, the same String instance is returned.
        if (s.length() == sb.length()) return s;
        return sb.toString();
    }

    /* Interface Decoder */
    public interface Decoder {
        public String decode(Object obj, Object closure);
    }

    /* Join the array list with ',' delimiter. */
    public static String join(Object[] ss) {
        return join(ss, ",");
    }

    /* Join the collection with ',' delimiter. */
    public static String join(Collection ss) {
        return join(ss, ",");
    }

    /* Join the collection with specified delimiter. */
    public static String join(Collection ss, String delim) {
        if (ss == null || ss.size() == 0) return "";
        StringBuffer buff = new StringBuffer(ss.size()*5 + 1);
        Iterator it = ss.iterator();
        // Appends all but the last element with a trailing delimiter. The last is appended after
        // the loop, so there is no trailing delimiter; e.g. [a,b,c] gives "a,b,c".
        for (int i=0; i<ss.size()-1 && it.hasNext(); i++) {
            buff.append(it.next()).append(delim);
        }
        buff.append(it.next());
        return buff.toString();
    }

    /* Join the object array list with right delimiter inserted. */
    public static String join(Object[] ss, String delim) {
        if (ss == null || ss.length == 0) return "";
        StringBuffer buff = new StringBuffer(ss.length*5 + 1);
        for (int i=0; i<ss.length-1; i++) {
            buff.append(ss[i]).append(delim);
        }
        buff.append(ss[ss.length-1]);
        return buff.toString();
    }

    /* Join the object array list with specified decoder. */
    public static String join(Object[] ss, String delim, Decoder decoder, Object closure) {
        if (ss == null || ss.length == 0) return "";
        StringBuffer buff = new StringBuffer(ss.length*5 + 1);
        for (int i=0; i<ss.length; i++) {
            buff.append(decoder.decode(ss[i], closure));
            if (i < ss.length-1) buff.append(delim);
        }
        return buff.toString();
    }

    /* Join the collection with specified decoder. */
    public static String join(Collection ss, String delim, Decoder decoder, Object closure) {
        if (ss == null || ss.isEmpty()) return "";
        StringBuffer buff = new StringBuffer(ss.size()*5 + 1);
        int i = 0;
        for(Iterator it = ss.iterator(); it.hasNext(); i++) {
            buff.append(decoder.decode(it.next(), closure));
            // Uses a running index against size so the delimiter is skipped after the last
            // element.
            if (i < ss.size()-1) buff.append(delim);

        }
        return buff.toString();
    }

    /* Find the value in the array and return its index. */
    public static int indexOf(int[] data, int val) {
        for (int i=0; i<data.length; i++) {
            if (data[i] == val) return i;
        }
        return -1;
    }

    /* Find the value in the array end to start and return its index. */
    public static int lastIndexOf(int[] data, int val) {
        // Post-decrement visits indexes length-1 down to 0 and stops cleanly on an empty array.
        for (int i=data.length; i-- > 0; ) {
            if (data[i] == val) return i;
        }
        return -1;
    }

    /* Find the object in the object list and return its index. */
    public static int indexOf(Object[] objs, Object obj) {
        for (int i=0; i<objs.length; i++) {
            // Identity is checked first, so a null obj matches a null element. A null element with
            // a non-null obj throws a NullPointerException.
            if (objs[i] == obj || objs[i].equals(obj)) return i;
        }
        return -1;
    }

    /* Find the object in the object list end to start and return its index. */
    public static int lastIndexOf(Object[] objs, Object obj) {
        for (int i=objs.length; i-- > 0; ) {
            if (objs[i] == obj || objs[i].equals(obj)) return i;
        }
        return -1;
    }

    /* Check whether the object is in the array. */
    public static boolean contains(Object[] objs, Object obj) {
        for (int i=objs.length; i-- > 0; ) {
            if (objs[i] == obj || objs[i].equals(obj)) return true;
        }
        return false;
    }

    /* Check whether any object in one list is in the other list. */
    public static boolean isOverlapped(Object[] obj1s, Object[] obj2s) {
        for (int i=obj1s.length; i-- > 0; ) {
            for (int j=obj2s.length; j-- > 0; ) {
                if (obj1s[i] == obj2s[j] || obj1s[i].equals(obj2s[j]))
                    return true;
            }
        }
        return false;
    }

    /* Check whether any value in one list is in the other list. */
    public static boolean isOverlapped(IntArrayList obj1s, IntArrayList obj2s) {
        for (int i=obj1s.size(); i-- > 0; ) {
            for (int j=obj2s.size(); j-- > 0; ) {
                if (obj1s.get(i) == obj2s.get(j))
                    return true;
            }
        }
        return false;
    }


    /* Check whether any object in one list is in the other list. */
    public static boolean isOverlapped(List obj1s, List obj2s) {
        for (int i=obj1s.size(); i-- > 0; ) {
            for (int j=obj2s.size(); j-- > 0; ) {
                if (obj1s.get(i) == obj2s.get(j) || obj1s.get(i).equals(obj2s.get(j)))
                    return true;
            }
        }
        return false;
    }

    /* Check whether any object in one list is the same object in the other list. */
    public static boolean isOverlappedIdentity(Object[] obj1s, Object[] obj2s) {
        for (int i=obj1s.length; i-- > 0; ) {
            for (int j=obj2s.length; j-- > 0; ) {
                if (obj1s[i] == obj2s[j])
                    return true;
            }
        }
        return false;
    }

    /* Find the intersection of two object array list. */
    public static List intersect(Object[] obj1s, Object[] obj2s){
        List list= new ArrayList(Math.min(obj1s.length, obj2s.length));
        return intersect(obj1s, obj2s, list);
    }

    /* Find the intersection of two object array list. */
    public static List intersect(Object[] obj1s, Object[] obj2s, List list){
        for (int i= obj1s.length; i-- > 0; ){
            if (contains(obj2s, obj1s[i]))
                list.add(obj1s[i]);
        }
        return list;
    }

    /* Find the intersection of two object list. */
    public static List intersect(List obj1s, List obj2s, List list){
        for (int i= obj1s.size(); i-- > 0; ){
            if (obj2s.contains(obj1s.get(i)))
                list.add(obj1s.get(i));
        }
        return list;
    }

    /* Check two object array are the same not care about the object orders. */
    public static boolean unorderedEquals(Object[] a, Object[] a2) {
        if (a == a2) return true;
        if (a == null || a2 == null) return false;
        int length = a.length;
        if (a2.length != length) return false;
        boolean[] used = new boolean[length];
        for (int i = 0; i < length; i++) {
            Object o1 = a[i];
            // Each element of a is matched to a distinct, not yet used element of a2, so repeat
            // counts must agree as well.
            int index2 = -1;
            for (int j = length; j-- > 0; ) {
                if (!used[j] && (a2[j] == o1 || a2[j].equals(o1))) {
                    index2 = j;
                    break;
                }
            }
            if (index2 == -1) {
                return false;
            }
            used[index2] = true;
        }
        return true;
    }

    /**
     * Returns a string representation of <code>ids</code>
     */
    public static String toSQLList(int[] ids) {
        StringBuffer idList = new StringBuffer(ids.length*3);
        for (int j=0; j < ids.length; j++) {
            idList.append(ids[j]);
            if (j<ids.length-1)
                idList.append(',');
        }
        return idList.toString();
    }

    /**
     * Returns a string representation of <code>ids</code>, <code>ids2</code>
     */
    public static String toSQLList(int[] ids, int[] ids2) {
        StringBuffer idList = new StringBuffer(ids.length*10);
        for (int j=0; j < ids.length; j++) {
            // Each pair becomes a quoted colon string taken from parallel arrays; ids2 must be at
            // least as long as ids. For example ids {1,2} and ids2 {7,8} give '1:7','2:8'.
            idList.append("'").append(ids[j]).append(":").append(ids2[j]).append("'");
            if (j<ids.length-1)
                idList.append(',');
        }
        return idList.toString();
    }

    /* Convert an object list to SQL list and replace ' with '' */
    public static String toSQLList(String[] ids) {
        StringBuffer idList = new StringBuffer(ids.length*3);
        for (int j=0; j < ids.length; j++) {
            // Each element is quoted and wrapped in single quotes. A null element yields 'null'
            // because quote returns null.
            idList.append("'" + quote(ids[j]) + "'");
            if (j<ids.length-1)
                idList.append(',');
        }
        return idList.toString();
    }

    /**
     * Converts the given <code>array</code> of <code>ints</code>
     * to a String of comma-separated integers.
     */
    public static void toString(int[] array, StringBuffer buff) {
        for (int i = 0; i < array.length; i++) {
            buff.append(array[i]);
            if (i != array.length-1)
                buff.append(',');
        }
    }

    /** Checks whether <code>ids</code> contains unique values. */
    public static boolean isUnique(String[] ids) {
        for (int i=0; i < ids.length -1 ; i++) {
            for (int j=i+1; j < ids.length; j++) {
                if (ids[i].equals(ids[j]))
                    return false;
            }
        }
        return true;
    }

    /** Checks whether two time slots overlapped with each other.
     * Note that <code>periodid1</code>, <code>periodid2</code> are time slot start periods,
     * <code>len1</code>, <code>len2</code> are time slot lengths
     * @return true if periodid2+len2-1 >=  periodid1 and periodid2 <= periodid1+len1-1.
     */
    public static boolean timeOverlapped(int periodid1, int len1,
                                     int periodid2, int len2) {
        // Slots cover periodid..periodid+len-1 inclusive. For example 3,2 covers 3-4 and 4,1
        // covers 4, so they overlap; 5,1 would not overlap.
        return(periodid2+len2-1 >= periodid1) &&
                    (periodid2 <= periodid1+len1-1);
    }

    /** Sort object list by sort values. */
    public static void sort(Object[] objArray, int[] sortVal, boolean isAscend){
        // Exchange sort in O(n^2) that swaps the objects and their sort values together, so both
        // arrays stay paired. Equal keys may change relative order, and sortVal must be at least
        // as long as objArray.
        for (int i= 0; i< objArray.length-1; i++){
            for (int j= i+1; j< objArray.length; j++){
                if ((sortVal[i]> sortVal[j] && isAscend) || (sortVal[i]< sortVal[j] && !isAscend)){
                    // swap
                    Object tempObj= objArray[i];
                    objArray[i]= objArray[j];
                    objArray[j]= tempObj;
                    int tempVal= sortVal[i];
                    sortVal[i]= sortVal[j];
                    sortVal[j]= tempVal;
                }
            }
        }
    }

    /** Sort object list by sort values. */
    public static void sort(List objList, int[] sortVal, boolean isAscend){
        for (int i= 0; i< objList.size()-1; i++){
            for (int j= i+1; j< objList.size(); j++){
                if ((sortVal[i]> sortVal[j] && isAscend) || (sortVal[i]< sortVal[j] && !isAscend)){
                    // swap
                    Object tempObj= objList.get(i);
                    objList.set(i, objList.get(j));
                    objList.set(j, tempObj);
                    int tempVal= sortVal[i];
                    sortVal[i]= sortVal[j];
                    sortVal[j]= tempVal;
                }
            }
        }
    }

    /** Sort object list by sort values. */
    public static void sort(List objList, IntArrayList sortVal, boolean isAscend){
        for (int i= 0; i< objList.size()-1; i++){
            for (int j= i+1; j< objList.size(); j++){
                if ((sortVal.get(i)> sortVal.get(j) && isAscend) || (sortVal.get(i)< sortVal.get(j) && !isAscend)){
                    // swap
                    Object tempObj= objList.get(i);
                    objList.set(i, objList.get(j));
                    objList.set(j, tempObj);
                    int tempVal= sortVal.get(i);
                    sortVal.set(i, sortVal.get(j));
                    sortVal.set(j, tempVal);
                }
            }
        }
    }

    /** Add all objects in the objList to the coll. */
    public static Collection addAll(Collection coll, List objList){
        // objList must be non-null here, unlike the array variant, which treats null as nothing to
        // add.
        if (objList.isEmpty() )
            return coll;

        for (int i= 0; i< objList.size(); i++){
            coll.add(objList.get(i));
        }
        return coll;
    }

    /** Add all objects in the objArray to the coll. */
    public static Collection addAll(Collection coll, Object[] objArray){
        if (objArray== null )
            return coll;

        for (int i= 0; i< objArray.length; i++){
            coll.add(objArray[i]);
        }
        return coll;
    }

    /** Add all objects in the objArray to the coll and ensure never have duplicate objects. */
    public static Collection addAllSet(Collection coll, Object[] objArray){
        if (objArray== null )
            return coll;

        // Uses coll.contains, so duplicates follow the collection's equality. Duplicates within
        // objArray itself are also skipped.
        for (int i= 0; i< objArray.length; i++){
            if (!coll.contains(objArray[i]))
                coll.add(objArray[i]);
        }
        return coll;
    }

    /** Add all objects in the objList to the coll and ensure never have duplicate objects. */
    public static Collection addAllSet(Collection coll, List objList){
        if (objList== null )
            return coll;

        for (int i= 0; i< objList.size(); i++){
            Object e= objList.get(i);
            if (!coll.contains(e))
                coll.add(e);
        }
        return coll;
    }

    /** Return a list from an object array. */
    public static ArrayList asArrayList(Object[] objArray){
        ArrayList list= new ArrayList(objArray.length);
        for (int i= 0; i< objArray.length; i++){
            list.add(objArray[i]);
        }
        return list;
    }

    /** Shuffle the list. Change the orders of the objects in the list */
    public static List shuffle(List list, Random generator) {
      return shuffle(list, generator, 100);
    }

    /** shuffle the list. Change the orders of the objects in the list */
    public static List shuffle(List list, Random generator, int pct) {
        int count= list.size();
        if (count <= 1) return list;
        // Number of random swap attempts, e.g. count 10 and pct 100 give (5+1)*100/100 = 6. pct 50
        // gives 3. Draws with equal indexes are skipped, so actual swaps can be fewer.
        int swapCount= (count/2+ 1) * pct / 100;
        for (int i= 0; i < swapCount; i++) {
            int idx1= generator.nextInt(count);
            int idx2= generator.nextInt(count);

            if (idx1==idx2) {
                continue;
            }
            // List.set returns the old value at idx1, which is then placed at idx2 to complete the
            // swap.
            Object temp= list.set(idx1, list.get(idx2));
            list.set(idx2, temp);
        }
        return list;
    }
}
