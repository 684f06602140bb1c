/*
 * Holds shared UI constants: panel titles used as keys, toolbar button margins, view-mode codes,
 * component sizes and padding, and a set of per-language fonts. The fonts live in mutable static
 * fields. setFont swaps the face names and rebuilds the fonts at their default sizes, while
 * setFontSize rebuilds them at new sizes from the current names, so call setFont before
 * setFontSize. The getters map a language code to the matching cached font, and
 * getPanelDefaultDimension maps a panel title to its default size.
 */
package com.zalrilio.feapp.ui.util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

public class PanelConst {

    /**
     * The panel titles below double as lookup keys: getPanelDefaultDimension compares a name
     * against them with equals, so changing one of these strings changes which size that panel
     * gets.
     */
    final static public String PANEL_QUOTE_CONTROL = "Quote";
    
    final static public String PANEL_QUOTE_ADVANCED = "Advanced Quote";
    
    final static public String OUTSTANDING_ORDER = "Outstanding Orders";
    
    final static public String TRADING_LOG = "Trading Log";
    
    final static public String LIQUIDATION = "Liquidation";
    
    final static public String EFP = "EFP";
    
    final static public String MARKET_ORDER_REQUOTE = "Requote";
    
    /**
     * Holds the same text as REQUOTE_OPTION, so a string comparison cannot tell the two apart.
     */
    final static public String MARKET_ORDER_REQUOTE_OPTION = "Requote Option";
    
    final static public String PORTFOLIO_SUMMARY = "Portfolio Summary";
    
    final static public String FOREX_PRODUCT_FACTS = "Product Facts";
    
    final static public String PANEL_PAMM_SETTING = "PAMM Config";
    
    final static public String OUTSTANDING_OPTION = "Outstanding Option";
    
    final static public String SETTLED_OPTION = "Settled Option";
    
    final static public String REQUOTE_OPTION = "Requote Option";
    
    final static public String TRADING_LOG_OPTION = "Trading Log Option";
    
    final static public String OPTION_ADVANCED_VIEW = "Advanced Option View";
    
    final static public String TOOLBAR = "Toolbar";

    // default position of Button in ToolBar
    final static public int BUTTON_TOP = 0;
    /**
     * Button margins are zero above and below and two on each side.
     */
    final static public int BUTTON_LEFT = 2;
    final static public int BUTTON_BOTTOM = 0;
    final static public int BUTTON_RIGHT = 2;
    
    /**
     * INFOBAR's text differs from ACCOUNT_SUMMARY's, so getPanelDefaultDimension gives it the
     * fallback 400 by 300 rather than 280 by 300.
     */
    final static public String INFOBAR = "Account Summary Bar";
    
    
    final static public String LIMIT_ORDER = "Limit Order";
    
    final static public String LIMIT_OPEN = "Limit Open";
    
    final static public String LIMIT_OPEN_LOG = "Limit Open Log";
    
    final static public String LIMIT_SETTLE = "Limit Settle";
    
    final static public String LIMIT_SETTLE_LOG = "Limit Settle Log";
    
    final static public String ACCOUNT_SUMMARY = "Account Summary";
    
    final static public String HISTORICAL_TRADING_LOG = "Historical Trading Log";
    
    final static public String HISTORICAL_TRADING_LOG_OPTION = "Historical Trading Log Option";
    
    final static public String ACCOUNT_STATEMENT = "Account Statement";
    
    final static public String MONTHLY_ACCOUNT_STATEMENT = "Monthly Account Statement";
    
    final static public String CHART = "Chart";
    
    final static public String NEWS = "News";
    
    /**
     * getPanelDefaultDimension gives this title 700 by 600.
     */
    final static public String LOGIN_MULTIPLE_CLIENT = "loginMultipleClient";
    
    final static public String MANAGE_CS = "Manage CS";
    
    final static public String PANEL_ANNOUNCEMENT = "Announcement";
    
    final static public String PANEL_PIP_CALCULATOR = "Pip Calculator";
    
    final static public String PANEL_MARGIN_IN = "Margin Deposit";
    
    final static public String PANEL_MARGIN_OUT = "Margin Withdrawal";
    
    final static public String PAMM_MODE = "PAMM Mode";
    
    final static public String MENU_SEPARATOR = "Separator";
    
    /**
     * View-mode codes. DEFAULT_MODE resolves to SIMPLE_MODE, that is 1.
     */
    final static public int SIMPLE_MODE = 1;
    
    final static public int DETAIL_MODE = 2;
    
    final static public int CUSTOM_MODE = 3;
    
    public final static int DEFAULT_MODE = SIMPLE_MODE;
    
    /**
     * Unlike the int view modes above, the order modes are string codes whose values equal their
     * own names.
     */
    public final static String COMBINE_ORDER_MODE = "COMBINE_ORDER_MODE";
    
    public final static String SINGLE_ORDER_MODE = "SINGLE_ORDER_MODE";
    
    /**
     * These Dimension and Insets objects are single shared instances. The final keyword fixes only
     * the reference, so changing their public width, height or inset fields alters them for every
     * user.
     */
    final public static Dimension txtFieldDimension = new java.awt.Dimension(75, 22);
    
    final public static Insets buttonInsets = new Insets(2, 3, 2, 3);
    
    final public static Dimension txtDimensionForString = new java.awt.Dimension(70, 21);
    
    final public static int SPACE_WIDTH = 2;
    
    final public static int RADIO_BUTTON_PAD = 30;
    
    final public static int CHECK_BOX_PAD = 25;
    
    final public static int COMBO_BOX_PAD = 40;
    
    final public static int HEIGHT_PAD = 3;
    
    final public static int WIDTH_PAD = 3;
    
    /**
     * Face names per language. setFont replaces the english, chinese, japanese and korean names,
     * while the indonesia and french names are never reassigned in this class.
     */
    static public String englishFontName = "Tahoma";
    static public String chineseFontName = "MingLiU";
    static public String japaneseFontName = "MS Mincho"; 
    static public String koreanFontName = "Gulim";  

    static public String indonesiaFontName = "Tahoma";
    static public String frenchFontName = "Tahoma";
    
    /**
     * The Second names form a parallel set read by the getFontSecond lookups and changed only
     * through setFont.
     */
    static public String englishFontNameSecond = "Tahoma";
    static public String chineseFontNameSecond = "MingLiU";
    static public String japaneseFontNameSecond = "MS Mincho"; 
    static public String koreanFontNameSecond = "Gulim";  

    static public String indonesiaFontNameSecond = "Tahoma";
    static public String frenchFontNameSecond = "Tahoma";
    
    /**
     * Static initialisers run in textual order, so these fonts are built from the names declared
     * above. Plain fonts use size 12, bold 13 and title 14, the same one- and two-point steps that
     * setFontSize keeps.
     */
    static public Font englishFont = new Font(englishFontName, Font.PLAIN, 12);
    static public Font chineseFont = new Font(chineseFontName, Font.PLAIN, 12);
    static public Font japaneseFont = new Font(japaneseFontName, Font.PLAIN, 12);  
    static public Font koreanFont = new Font(koreanFontName, Font.PLAIN, 12);
    
    /**
     * The indonesia and french fonts are not rebuilt by setFont or setFontSize, and no getter here
     * returns them, so they keep these initial values.
     */
    static public Font indonesiaFont = new Font(indonesiaFontName, Font.PLAIN, 12);
    static public Font frenchFont = new Font(frenchFontName, Font.PLAIN, 12);
    
    static public Font englishFontSecond = new Font(englishFontNameSecond, Font.PLAIN, 12);
    static public Font chineseFontSecond = new Font(chineseFontNameSecond, Font.PLAIN, 12);
    static public Font japaneseFontSecond = new Font(japaneseFontNameSecond, Font.PLAIN, 12);  
    static public Font koreanFontSecond = new Font(koreanFontNameSecond, Font.PLAIN, 12);
    
    static public Font indonesiaFontSecond = new Font(indonesiaFontNameSecond, Font.PLAIN, 12);
    static public Font frenchFontSecond = new Font(frenchFontNameSecond, Font.PLAIN, 12);
    
    static public Font englishBoldFont = new Font(englishFontName, Font.BOLD, 13);
    static public Font chineseBoldFont = new Font(chineseFontName, Font.BOLD, 13);
    static public Font japaneseBoldFont = new Font(japaneseFontName, Font.BOLD, 13);
    static public Font koreanBoldFont = new Font(koreanFontName, Font.BOLD, 13);
    
    static public Font indonesiaBoldFont = new Font(indonesiaFontName, Font.BOLD, 13);
    static public Font frenchBoldFont = new Font(frenchFontName, Font.BOLD, 13);
    
    static public Font englishTitleFont = new Font(englishFontName, Font.BOLD, 14);
    static public Font chineseTitleFont = new Font(chineseFontName, Font.BOLD, 14);
    static public Font japeneseTitleFont = new Font(japaneseFontName, Font.BOLD, 14);
    static public Font koreanTitleFont = new Font(koreanFontName, Font.BOLD, 14);  
    
    static public Font indonesiaTitleFont = new Font(indonesiaFontName, Font.BOLD, 14);
    static public Font frenchTitleFont = new Font(frenchFontName, Font.BOLD, 14);  

        
    /**
     * The private constructor means the class is used only through its static members.
     */
    private PanelConst() {
    
    }

    /**
     * The names are stored first because each new Font reads the static name field, not the
     * parameter. Sizes go back to 12, 13 and 14 whatever setFontSize set before. Only the plain
     * fonts get a Second variant; there are no Second bold or title fonts. Parameters run chinese,
     * english, japanese, korean in each set, unlike the field order.
     */
    static public void setFont(String chFontName, String enFontName, String jaFontName, String krFontName,
            String chFontNameSecond, String enFontNameSecond, String jaFontNameSecond, String krFontNameSecond) {

        PanelConst.englishFontName = enFontName;
        PanelConst.chineseFontName = chFontName;
        PanelConst.japaneseFontName = jaFontName; 
        PanelConst.koreanFontName = krFontName;

        englishFont = new Font(englishFontName, Font.PLAIN, 12);
        chineseFont = new Font(chineseFontName, Font.PLAIN, 12);
        japaneseFont = new Font(japaneseFontName, Font.PLAIN, 12);
        koreanFont = new Font(koreanFontName, Font.PLAIN, 12);  
    
        englishBoldFont = new Font(englishFontName, Font.BOLD, 13);
        chineseBoldFont = new Font(chineseFontName, Font.BOLD, 13);
        japaneseBoldFont = new Font(japaneseFontName, Font.BOLD, 13);
        koreanBoldFont = new Font(koreanFontName, Font.BOLD, 13);
        
        englishTitleFont = new Font(englishFontName, Font.BOLD, 14);
        chineseTitleFont = new Font(chineseFontName, Font.BOLD, 14);
        japeneseTitleFont = new Font(japaneseFontName, Font.BOLD, 14);
        koreanTitleFont = new Font(koreanFontName, Font.BOLD, 14);
        
        PanelConst.englishFontNameSecond = enFontNameSecond;
        PanelConst.chineseFontNameSecond = chFontNameSecond;
        PanelConst.japaneseFontNameSecond = jaFontNameSecond; 
        PanelConst.koreanFontNameSecond = krFontNameSecond;        
                
        englishFontSecond = new Font(englishFontNameSecond, Font.PLAIN, 12);
        chineseFontSecond = new Font(chineseFontNameSecond, Font.PLAIN, 12);
        japaneseFontSecond = new Font(japaneseFontNameSecond, Font.PLAIN, 12);
        koreanFontSecond = new Font(koreanFontNameSecond, Font.PLAIN, 12);  
    }
    
    /**
     * Rebuilds each font from the current names, with bold at size plus one and title at size plus
     * two. For example, setFontSize(14, 12, 12, 12) gives chinese 14 plain, 15 bold and 16 title,
     * while the others get 12, 13 and 14. The Second fonts take the same size as the primary plain
     * font.
     */
    static public void setFontSize(int chineseFontSize, int englishFontSize, int japaneseFontSize, int koreanFontSize) {

        
        englishFont = new Font(englishFontName, Font.PLAIN, englishFontSize);
        chineseFont = new Font(chineseFontName, Font.PLAIN, chineseFontSize);
        japaneseFont = new Font(japaneseFontName, Font.PLAIN, japaneseFontSize);
        koreanFont = new Font(koreanFontName, Font.PLAIN, koreanFontSize);  
    
        englishBoldFont = new Font(englishFontName, Font.BOLD, englishFontSize+1);
        chineseBoldFont = new Font(chineseFontName, Font.BOLD, chineseFontSize+1);
        japaneseBoldFont = new Font(japaneseFontName, Font.BOLD, japaneseFontSize+1);
        koreanBoldFont = new Font(koreanFontName, Font.BOLD, koreanFontSize+1);
        
        englishTitleFont = new Font(englishFontName, Font.BOLD, englishFontSize+2);
        chineseTitleFont = new Font(chineseFontName, Font.BOLD, chineseFontSize+2);
        japeneseTitleFont = new Font(japaneseFontName, Font.BOLD, japaneseFontSize+2);
        koreanTitleFont = new Font(koreanFontName, Font.BOLD, koreanFontSize+2);
        
        englishFontSecond = new Font(englishFontNameSecond, Font.PLAIN, englishFontSize);
        chineseFontSecond = new Font(chineseFontNameSecond, Font.PLAIN, chineseFontSize);
        japaneseFontSecond = new Font(japaneseFontNameSecond, Font.PLAIN, japaneseFontSize);
        koreanFontSecond = new Font(koreanFontNameSecond, Font.PLAIN, koreanFontSize);    
    }
    
    /**
     * The language must be non-null, since each test calls equals on it. Only en, zh_TW, zh_GB, ja
     * and kr are matched; any other code, such as zh_t or jp, yields the english title font.
     */
    static public Font getTitleFont(String language){
        if(language.equals("en")){
            return englishTitleFont;
        }else if(language.equals("zh_TW") || language.equals("zh_GB")){
            return chineseTitleFont;
        }else if(language.equals("ja")){  
            return japeneseTitleFont;
        }else if(language.equals("kr")){            
            return koreanTitleFont;
        }
        
        return englishTitleFont;
    }
    
    /**
     * Accepts more codes than the other getters: zh_t and zh_s also map to the chinese font and jp
     * to the japanese one. Unknown codes fall back to the english font, and a null code throws
     * NullPointerException.
     */
    static public Font getFont(String language) {

        if(language.equals("en") || language.equals("en")){
            return englishFont;
        }else if(language.equals("zh_TW") || language.equals("zh_GB")|| language.equals("zh_t")|| language.equals("zh_s")){
            return chineseFont;
        }else if(language.equals("ja")|| language.equals("jp")){            
            return japaneseFont;
        }else if(language.equals("kr")|| language.equals("kr")){            
            return koreanFont;
        }
        
        return PanelConst.englishFont;
    }
    
    /**
     * Matches the same five codes as getTitleFont, so zh_t, zh_s and jp fall through to the
     * english second font.
     */
    static public Font getFontSecond(String language) {
        if (language.equals("en")) {
            return englishFontSecond;
        } else if (language.equals("zh_TW") || language.equals("zh_GB")) {
            return chineseFontSecond;
        } else if (language.equals("ja")) {
            return japaneseFontSecond;
        } else if (language.equals("kr")) {
            return koreanFontSecond;
        }
        return PanelConst.englishFontSecond;
    }
    
    /**
     * Uses the same code table as getTitleFont and returns the bold font, one point above the
     * plain size.
     */
    static public Font getBoldFont(String language) {
        if(language.equals("en")){
            return PanelConst.englishBoldFont;
        }else if(language.equals("zh_TW") || language.equals("zh_GB")){
            return PanelConst.chineseBoldFont;
        }else if(language.equals("ja")){            
            return PanelConst.japaneseBoldFont;
        }else if(language.equals("kr")){            
            return PanelConst.koreanBoldFont;
        }
        
        return PanelConst.englishBoldFont;
    }
    
    /**
     * Every branch fetches the cached font for the code and builds a new Font from its face name
     * with the requested style and size, so the cached font's own style and size are ignored.
     * Example: getFont("zh_s", Font.BOLD, 16) takes the chinese font and returns a bold 16-point
     * font of its face.
     */
    static public Font getFont(String language, int fontStyle, int fontSize) {
        if(language.equals("en") || language.equals("en")){
            Font f = getFont(language);
            return new Font(f.getFontName(), fontStyle, fontSize);
        }else if(language.equals("zh_TW") || language.equals("zh_GB")|| language.equals("zh_t")|| language.equals("zh_s")){
            Font f = getFont(language);
            return new Font(f.getFontName(), fontStyle, fontSize);
        }else if(language.equals("ja")|| language.equals("jp")){       
            Font f = getFont(language);
            return new Font(f.getFontName(), fontStyle, fontSize);
        }else if(language.equals("kr")|| language.equals("kr")){    
            Font f = getFont(language);
            return new Font(f.getFontName(), fontStyle, fontSize);
        }
        
        Font f = getFont("en");
        return new Font(f.getFontName(), fontStyle, fontSize);
    }
    
     /**
      * Follows the same pattern, but the inner getFontSecond(String) knows only en, zh_TW, zh_GB,
      * ja and kr. So getFontSecond("jp", Font.BOLD, 14) enters the japanese branch yet builds from
      * the english second font's face.
      */
     static public Font getFontSecond(String language, int fontStyle, int fontSize) {
         if(language.equals("en") || language.equals("en")){
            Font f = PanelConst.getFontSecond(language);
            return new Font(f.getFontName(), fontStyle, fontSize);
        }else if(language.equals("zh_TW") || language.equals("zh_GB")|| language.equals("zh_t")|| language.equals("zh_s")){
            Font f = PanelConst.getFontSecond(language);
            return new Font(f.getFontName(), fontStyle, fontSize);
        }else if(language.equals("ja")|| language.equals("jp")){       
            Font f = PanelConst.getFontSecond(language);
            return new Font(f.getFontName(), fontStyle, fontSize);
        }else if(language.equals("kr")|| language.equals("kr")){    
            Font f = PanelConst.getFontSecond(language);
            return new Font(f.getFontName(), fontStyle, fontSize);
        }
         Font f = PanelConst.getFontSecond("en");
         return new Font(f.getFontName(), fontStyle, fontSize);
    }
    
    /**
     * Returns a new Dimension on each call, so callers may change it. Titles are matched exactly,
     * in order, except OPTION_ADVANCED_VIEW, which is matched by prefix, so that title followed by
     * any suffix also gets 250 by 300. Unmatched titles, including PANEL_PIP_CALCULATOR and others
     * declared above, get 400 by 300; a null name throws NullPointerException.
     */
    static public Dimension getPanelDefaultDimension(String panelName){
    	
        if(panelName.equals(PanelConst.PANEL_QUOTE_CONTROL)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.OUTSTANDING_ORDER)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.TRADING_LOG)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.LIQUIDATION)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.EFP)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.MARKET_ORDER_REQUOTE)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.PORTFOLIO_SUMMARY)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.FOREX_PRODUCT_FACTS)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.LIMIT_OPEN)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.LIMIT_OPEN_LOG)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.LIMIT_SETTLE)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.LIMIT_SETTLE_LOG)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.ACCOUNT_SUMMARY)){
            return new Dimension(280,300);
        }else if(panelName.equals(PanelConst.HISTORICAL_TRADING_LOG)){
            return new Dimension(550,250);
        }else if(panelName.equals(PanelConst.CHART)){
            return new Dimension(400,300);
        }else if(panelName.equals(PanelConst.NEWS)){
            return new Dimension(400,300);
        }else if(panelName.equals(PanelConst.ACCOUNT_STATEMENT)){
            // This title and the next three share the largest default, 700 by 600.
            return new Dimension(700,600);
        }else if(panelName.equals(PanelConst.LOGIN_MULTIPLE_CLIENT)){
            return new Dimension(700,600);
        }else if(panelName.equals(PanelConst.MANAGE_CS)){
            return new Dimension(700,600);
        }else if(panelName.equals(PanelConst.PANEL_ANNOUNCEMENT)){
            return new Dimension(700,600);
        }else if(panelName.equals(LIMIT_ORDER)){
        	return new Dimension(550,300);
        }else if(panelName.equals(PanelConst.PANEL_QUOTE_ADVANCED)){
            return new Dimension(150,165);
        }else if(panelName.startsWith(PanelConst.OPTION_ADVANCED_VIEW)){
        	return new Dimension(250,300);
        }else{
            return new Dimension(400,300);
        }
        
    }
    
}
