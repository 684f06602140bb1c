/*
 * Brings a set of files up to the versions published on an update server, then starts the
 * application from the updated libraries. Each file named in the properties configuration becomes
 * an AppObject, kept by name in appObjects, with appNames holding the configuration order. The
 * full constructor runs the sequence: load the configuration, update the configuration file itself
 * and reload it, offer any critical update, then download and checksum-verify the files. It then
 * writes the new versions back and, unless a restart is requested, boots the main class. The
 * server version list is fetched once into serverVersionProps and reused for every file.
 */
package com.zalrilio.AutoUpdate;

import com.zalrilio.Bootstrap.BootstrapSupport;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Bootstrap loader: brings the files listed in the AutoUpdate configuration file up to the versions
 * published on the update server, then loads the main class from the class path and boots it.
 * 
 * <BR><BR><B>Properties read from the configuration file :</B><pre>
 * 		SERVER.CODEBASE					comma separated base URLs holding the server version list
 * 		SERVER.CODEBASENUMBER			number of SERVER.CODEBASE&lt;n&gt; entries (default=1)
 * 		SERVER.APP.VERSION				server version list file (default=AppVersion.properties)
 * 		BOOTLOADER.UI					TRUE = show the update status dialog (default=true)
 * 		BOOTLOADER.TITLE				window title (default=Horizon)
 * 		BOOTLOADER.LOGO					logo file
 * 		BOOTLOADER.VERSION				product version, compared with CRITICALUPDATE.VERSION
 * 		BOOTLOADER.LOG					log file name (default=AutoUpdate.log)
 * 		BOOTLOADER.LANGCODE				language code (default=en)
 * 		BOOTLOADER.USERCONFIG			user config file holding the language setting
 * 		BOOTLOADER.USERCONFIG_LANGKEY	key of the language setting in the user config file
 * 		BOOTLOADER.ENGLISHFONTNAME, BOOTLOADER.CHINESEFONTNAME, BOOTLOADER.JAPANESEFONTNAME
 * 		BOOTLOADER.RESTART_ON_UPDATE	TRUE = exit after updating so the next start uses the new files
 * 		BOOTLOADER.RESTART_ON_UPDATE_MSG	message key shown in that case (default=Update_Completed)
 * 		SO_TIMEOUT						socket timeout in milliseconds (default=30000)
 * 		APP.SOURCE.NEWVERSION			TRUE = files are listed as APP.SOURCE.&lt;n&gt;.FILE/VERSION/UPDATE/LOCALCODEBASE/SERVERCODEBASE
 * 		APP.SOURCE, APP.SOURCE.VERSION, APP.SOURCE.UPDATE, APP.SOURCE.LOCALCODEBASE, APP.SOURCE.SERVERCODEBASE
 * 										comma separated file lists used otherwise
 * 		APP.SOURCE.SERVERNUMBER			number of alternative SERVERCODEBASE&lt;n&gt; entries (default=1)
 * 		APP.SOURCE.REMOVEOLD			TRUE = drop the comma separated lists when saving
 * 		APP.CLASSPATH					semicolon separated library folders (default=/lib)
 * </pre>
 */
@SuppressWarnings("rawtypes")
public class AutoUpdate implements BootstrapSupport {

	public static final String separator = System.getProperty("file.separator");
	public static final String newline = System.getProperty("line.separator");
	public static final String checkSumSuffix = ".chk";
	/**
	 * Static and replaced by each constructor that loads a configuration; opened only after the
	 * configuration is read, because the log file name comes from BOOTLOADER.LOG.
	 */
	public static java.util.logging.FileHandler logFH = null;
	
	private java.util.logging.Logger logger = java.util.logging.Logger.getLogger("AutoUpdate");
	private Object bootTarget;
	/**
	 * File names in configuration order; each one is a key into appObjects and fixes the numbering
	 * used when saveConfig writes the lists back.
	 */
	private ArrayList appNames;
	/**
	 * Maps a trimmed file name to its AppObject; with duplicate names the later entry replaces the
	 * earlier one while appNames keeps both.
	 */
	private HashMap appObjects;
	private AutoUpdateUI updateUi;
	private boolean showUi;
	/**
	 * Counts only downloads that ended in an exception; a download that merely returns false is
	 * not counted.
	 */
	private int downloadFailures = 0;
	private boolean serverListExhausted = false; //set to true if we have tried all servers for version and not found one
	/**
	 * Stays null until a server version list loads, after which isUpdateAvailable and
	 * checkCriticalUpdate read the same instance.
	 */
	private Properties serverVersionProps = null;
	private Properties config = null;
	private String configFileName;
	private String configName;
	private String mainClassName;
	private String bootConfigName;
	/**
	 * loadConfig appends to this list each time it runs and nothing clears it, so after the
	 * configuration is reloaded the earlier entries come first in the try order.
	 */
	private ArrayList serverCodebases=new ArrayList();
	
	private String baseDir;
	private String title;
	private String language;
	private String logoPath;
	private String appVersion;
	private String criticalLink;
	private String restartMessageKey;
	private boolean restartOnUpdate;
	private int timeoutMillis;
	private int sourceServerCount;
	private int codebaseCount;	//SERVER.CODEBASENUMBER
	/**
	 * These fonts are static and shared by every instance; loadConfig replaces the Chinese,
	 * English and Japanese ones from the configuration, while the simplified Chinese font keeps
	 * its initial value.
	 */
	public static Font chineseFont = new Font("MingLiU", Font.PLAIN, 12);  //set default
	public static Font simplifiedChineseFont = new Font("SimSun", Font.PLAIN, 12);  //set default
	public static Font englishFont = new Font("Tahoma", Font.PLAIN, 12);
	public static Font japaneseFont = new Font("MS Mincho", Font.PLAIN, 12);

	private boolean newVersionFormat = false; //use the numbered APP.SOURCE.<n>.* property format?

	/**
	 * Only installs the log formatter; no configuration is loaded.
	 */
	public AutoUpdate() {
		initLogFormatter();
	}

	/**
	 * Loads the configuration and log file without creating the UI, checking for updates or
	 * booting; any failure is printed and the object is left partly initialised.
	 */
	public AutoUpdate(String configFileName) {
		try {
			initLogFormatter();
			this.configFileName = configFileName;
			baseDir=(new File("")).getAbsolutePath();
			File f = new File(baseDir + separator + this.configFileName);
			configName = f.getName();
			// Properties whose keys() returns the keys in sorted order, kept in a Vector that is
			// re-sorted whenever a new key is added; removing and clearing keep the Vector in step
			// with the table.
			config = new Properties() {
				private Vector keyOrder = new Vector();
				
		        public final synchronized void clear() {
		            keyOrder.clear();
		            super.clear();
		        }
		        
		        public final synchronized Object remove(Object key) {
		        	keyOrder.remove(key);
		            return super.remove(key);
		        }
		        
		        @SuppressWarnings("unchecked")
		        public final synchronized Object put(Object key, Object value) {
		        	// Sorting needs keys that are mutually comparable, which holds while keys come
		        	// from load and setProperty as Strings.
		        	if (!keyOrder.contains(key)) {
		        		keyOrder.add(key);
		        		Collections.sort(keyOrder);
		        	}
		            return super.put(key, value);
		        }
		        
		        public final synchronized Enumeration keys() {
		            return keyOrder.elements();
		        }
			};
			FileInputStream is=new FileInputStream(f);
			try {
				config.load(is);
				// Rotating handler limited to 5 MB with one file, opened in append mode and placed
				// in the working directory.
				logFH = new java.util.logging.FileHandler(baseDir + separator + 
						config.getProperty("BOOTLOADER.LOG", "AutoUpdate.log"), 
						5*1024*1024, 1, true);
				logFH.setFormatter(new java.util.logging.SimpleFormatter());
				logger.addHandler(logFH);
			} finally {
				try {
					is.close();
				} catch (Throwable ignored) {;}
			}
			loadConfig();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the whole update and boot sequence; each stage has its own catch, so a failure is shown
	 * to the user and the next stage still runs.
	 */
	public AutoUpdate(String autoUpdateConfig, String authCode, String mainClassName, String mainConfig, String[] args) throws Exception {
		try {
			initLogFormatter();
			this.configFileName = autoUpdateConfig;
			this.mainClassName = mainClassName;
			this.bootConfigName = mainConfig;
			baseDir=(new File("")).getAbsolutePath();
			File f = new File(baseDir + separator + this.configFileName);
			configName = f.getName();
			config = new Properties() {
				private Vector keyOrder = new Vector();
				
		        public final synchronized void clear() {
		            keyOrder.clear();
		            super.clear();
		        }
		        
		        public final synchronized Object remove(Object key) {
		        	keyOrder.remove(key);
		            return super.remove(key);
		        }
		        
		        @SuppressWarnings("unchecked")
		        public final synchronized Object put(Object key, Object value) {
		        	if (!keyOrder.contains(key)) {
		        		keyOrder.add(key);
		        		Collections.sort(keyOrder);
		        	}
		            return super.put(key, value);
		        }
		        
		        public final synchronized Enumeration keys() {
		            return keyOrder.elements();
		        }
			};
			FileInputStream is=new FileInputStream(f);
			try {
				config.load(is);
				logFH = new java.util.logging.FileHandler(baseDir + separator + 
						config.getProperty("BOOTLOADER.LOG", "AutoUpdate.log"), 
						5*1024*1024, 1, true);
				logFH.setFormatter(new java.util.logging.SimpleFormatter());
				logger.addHandler(logFH);
			} finally {
				try {
					is.close();
				} catch (Throwable ignored) {;}
			}
			loadConfig();
			createUi();
		} catch (Exception err) {
			// When loading fails here, later stages may meet uninitialised fields; their
			// exceptions are caught and shown by their own handlers.
			showError(err);
		}

		//update the AutoUpdate configuration file itself first
		try {
			// The configuration file is updated before anything else so that the reloaded file
			// lists drive the downloads. This call to isUpdateAvailable is also what loads
			// serverVersionProps before checkCriticalUpdate runs; if the configuration file is not
			// listed, the critical check finds no server list and returns null.
			if (appObjects.containsKey(configName)) {
				AppObject co = (AppObject)appObjects.get(configName);
				boolean isUpdate = isUpdateAvailable(co);
				if (co.needUpdate() && isUpdate) {
					updateConfigFromServer(co, this.config);
					loadConfig(); //load again the new AutoUpdate.Properties
				}
			}
		} catch (Exception ue) {
			showError(ue);
		}
		
		// Closing the modal critical-update dialog ends the JVM, so the user cannot continue past
		// it by closing the window.
		WindowAdapter wa = new WindowAdapter () {
			public final void windowClosing(WindowEvent we) {
				try {
					System.exit(0); //quit system					
				} catch (Exception e) {
					e.printStackTrace() ;
				}
			}
		};

		try {
			String alertReason;
			if ((alertReason=checkCriticalUpdate()) != null) {
				JDialog downloadPrompt = AutoUpdateUI.createDialog(
						RS.T("Update"),   //DialogTitle
						new PanelDownloadAlert(criticalLink, alertReason),
						updateUi != null ? updateUi.getMainFrame() : null,
						true);								  //modal
		        downloadPrompt.addWindowListener(wa);
				downloadPrompt.setVisible(true);
			}
		} catch (Exception de) {
			showError(de);
		}

		try {
			// verifyFiles may exit the JVM, in which case saveConfig is not reached and the
			// versions recorded during downloading stay as last saved.
			downloadUpdates();
			verifyFiles();

			saveConfig();
		} catch (Exception e) {
			showError(e);
		}
		
		if(restartOnUpdate) {
			if (updateUi != null) updateUi.popMessage(RS.T("Restart"), RS.T(restartMessageKey.toString(), title));
			// The flag is reset and stored before exiting so the next start boots normally instead
			// of exiting again.
			config.setProperty("BOOTLOADER.RESTART_ON_UPDATE", "FALSE");
			storeProperties(config, baseDir + separator, configName);
			
			System.exit(0);
		}

		loadAndBoot(args);
	}

	/**
	 * Applies the IFXFESimpleFormatter to the handler of the parent logger, if it has exactly one
	 */
	private void initLogFormatter() {
		// The parent is the root logger; the formatter is applied only when it has exactly one
		// handler.
		java.util.logging.Handler[] hndlrs = logger.getParent().getHandlers();
		IFXFESimpleFormatter ifxFesf = new IFXFESimpleFormatter(" | ");
		if (hndlrs.length == 1) 
			hndlrs[0].setFormatter(ifxFesf);
	}
	
	/**
	 * Verify the download files
	 * @throws Exception
	 */
	private void verifyFiles()
	throws Exception {
		
		// Walks appNames backwards and acts only on pairs where both "x.chk" and "x" are listed.
		// For example "app.jar.chk" checks "app.jar" against it. Every pair is checked before the
		// method decides whether to exit.
		boolean hasVerifyFail = false;

		//verify all checksums
		for (int i=appNames.size(); i>0;) {

			String curAppName = appNames.get(--i).toString();
			
			AppObject checkSumCo = null;
			AppObject co = null;
			
			// only checksum files are handled here
			if (!curAppName.endsWith(checkSumSuffix)) continue;
			
			// Get checksum AppObject
			checkSumCo = (AppObject)appObjects.get(curAppName);
	
			// Removes the ".chk" suffix, for example "lib.jar.chk" becomes "lib.jar".
			String checkedAppName = curAppName.substring(0, curAppName.length() - checkSumSuffix.length());
			
			// Get checked AppObject
			if ((co=(AppObject)appObjects.get(checkedAppName))==null) continue;

			try {
				if (verifyChecksum(co.getLocalCodeBase()+co.getAppName()) < 0) {
					throw new Exception(RS.T("Verify_Fail", co.getAppName()));
				} else {
					logger.info("Verify success:"+co.getAppName());
				}
			} catch (Exception err) {
				// Both versions are reset to "0" and saved so the stored configuration records
				// that the file and its checksum must be fetched again.
				co.setLocalVersionNo(new VersionNo("0"));
				checkSumCo.setLocalVersionNo(new VersionNo("0"));
				saveConfig();
				if (showUi) {
					updateUi.popMessage(RS.T("Error"), RS.T("Verify_Fail", co.getAppName()));
				}
				logException(this.logger, err);
				hasVerifyFail = true;
			}
		}
		
		// Exits after the loop, once every pair has been checked and logged.
		if (hasVerifyFail) {
			System.exit(0);
		}
	}

	/**
	 * In configuration order, fetches each file that is missing locally, or that is marked for
	 * update and has a newer server version. The configuration file is skipped because the
	 * constructor handles it first.
	 */
	private void downloadUpdates()
	throws Exception {
		for (int i=0; i<appNames.size(); i++) {
			// Once two downloads have failed, the user is asked before each remaining file;
			// answering yes stops all further downloads.
			if (showUi && downloadFailures >= 2) {
				if (updateUi.popConfirmMessage(RS.T("Error"), "The network seems to have problems.\nSkip downloading updates?")) break;
			}
				
			AppObject co = (AppObject)appObjects.get(appNames.get(i));
			File f=null;
			if(!((f= new File(co.getLocalCodeBase()+co.getAppName()))).exists() || (co.needUpdate() && !co.getAppName().equals(configName))){ //exclude updating config file here
				if (showUi) {
					updateUi.setMsg(RS.T("Checking for update"));
				}
	
				boolean needUpdate = isUpdateAvailable(co);
				// A missing local file is downloaded even when no server version list could be
				// loaded.
				if (needUpdate || !f.exists()) {
					if (showUi) {
						updateUi.setMsg(RS.T("Downloading...")+" "+co.getAppName()); //set popup message
						updateUi.refreshProgressBar(0); 
					}
							
					try {
						// Recording version 0 before writing means an interrupted download leaves
						// the file marked as not yet current on the next run.
						co.setLocalVersionNo(new VersionNo("0"));
						saveConfig();
						if (!downloadFile(co)) {
							if (showUi) {
								updateUi.popMessage(RS.T("Error"), 
										RS.T("Err_Downlaod_File", co.getAppName()));
							}
							continue;
						}
						logger.info(co.getAppName() + " download success");
					} catch (Exception e) {
						logException(this.logger, e);
						downloadFailures ++;
						if (showUi) {
							updateUi.popMessage(RS.T("Error"), 
									RS.T("Err_Downlaod_File", co.getAppName()));
						}
						continue;
					}
					
					//successful download
					co.setLocalVersionNo(co.getServerVersion()); //set local version to be download version
				}
			}
		}
	}
	
	/**
	 * Disposes any existing UI before building another. Fonts are applied only when
	 * BOOTLOADER.USERCONFIG is set, and before AutoUpdateUI is constructed so its components pick
	 * them up.
	 */
	private void createUi()
	throws Exception {
		if (updateUi != null)
			updateUi.dispose();
		if (showUi) {
			if (config.getProperty("BOOTLOADER.USERCONFIG")!=null)
				applyFonts();
			updateUi = new AutoUpdateUI(title,
					appVersion,
					language,
					logoPath);
		}
	}
	
	/**
	 * Builds the exception text followed by one stack frame per line, logs it as a warning, prints
	 * the trace and returns the text for display.
	 */
	private static String logException(Logger l, Exception err) {
		StackTraceElement[] callStack = err.getStackTrace();
		String errMsg = err.toString() +newline;
		for (int i=0; i<callStack.length; i++) {
			errMsg =errMsg+ callStack[i].toString() +newline;
		}
		l.warning(errMsg);
		err.printStackTrace();
		
		return errMsg;
	}
	
	/**
	 * The dialog is modal, so startup waits until the user dismisses it.
	 */
	private void showError(Exception err) {
		String errMsg = logException(this.logger, err);
		
		JOptionPane msg = new JOptionPane(errMsg, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, null);
		JDialog dialog = msg.createDialog(null, "Error");
		dialog.setVisible(true);
	}
	
	/**
	 * SERVER.CODEBASE must be present, since its value is split without a null check. The other
	 * list properties are required in the same way when the comma-separated format is used.
	 */
	private void loadConfig()
	throws Exception {

		//create ArrayList of Server Codebase URLs		
		String[] codebases;
		codebases = config.getProperty("SERVER.CODEBASE").split(",");
		for(int i=0; i<codebases.length; i++){
			this.serverCodebases.add(codebases[i]);
		}
		
		// For example, with SERVER.CODEBASENUMBER=3, the values of SERVER.CODEBASE2 and
		// SERVER.CODEBASE3 are appended after the comma-separated SERVER.CODEBASE entries.
		codebaseCount=Integer.parseInt(config.getProperty("SERVER.CODEBASENUMBER", "1"));
		if(this.codebaseCount>1){
			String codebaseStr;	
			for(int i=2; i<=this.codebaseCount; i++){	
				codebaseStr=config.getProperty("SERVER.CODEBASE".concat(String.valueOf(i)));
				this.serverCodebases.add(codebaseStr);
			}				
		}

		showUi = config.getProperty("BOOTLOADER.UI", "true").equalsIgnoreCase("TRUE");		
		
		title = config.getProperty("BOOTLOADER.TITLE", "Horizon");
				
		logoPath = config.getProperty("BOOTLOADER.LOGO");
		
		appVersion=config.getProperty("BOOTLOADER.VERSION");
		
		restartMessageKey = config.getProperty("BOOTLOADER.RESTART_ON_UPDATE_MSG", "Update_Completed");

		//read fonts
		chineseFont = new Font(
				config.getProperty("BOOTLOADER.CHINESEFONTNAME", "MingLiU"), Font.PLAIN, 12);  //set default
		englishFont = new Font(
				config.getProperty("BOOTLOADER.ENGLISHFONTNAME", "Tahoma"), Font.PLAIN, 12);
		japaneseFont = new Font(
				config.getProperty("BOOTLOADER.JAPANESEFONTNAME", "MS Mincho"), Font.PLAIN, 12);

		String userConfigPath = config.getProperty("BOOTLOADER.USERCONFIG", "");
		String userCfgLang = config.getProperty("BOOTLOADER.USERCONFIG_LANGKEY", "");
		// The language is read from the user configuration only when both the file path and the
		// key are set; a file that cannot be read is printed and the fallback below is used.
		if (userConfigPath.length() > 0 && userCfgLang.length() > 0) {
			try
			{
				Properties p = new Properties();
				 FileInputStream cs= new FileInputStream(userConfigPath);
				 try {
					 p.load(cs);			 
				 } finally {
					 try {
						 cs.close();
					 } catch (Throwable ignored) {;}
				 }

				language = p.getProperty(userCfgLang, "");  
			} catch ( Throwable err) {
				err.printStackTrace();
			}

		}
		// The language field keeps any value from an earlier call, so BOOTLOADER.LANGCODE applies
		// only while it is empty.
		if (language == null || language.length() <= 0) {
			language = config.getProperty("BOOTLOADER.LANGCODE", "en");
		}

		// The value must parse as an integer. It sets the HttpClient timeouts through
		// timeoutMillis and also the JVM-wide defaults used by the sun.net URL connections.
		String timeout = config.getProperty("SO_TIMEOUT", "30000");
		timeoutMillis = Integer.parseInt(timeout);
		System.setProperty("sun.net.client.defaultConnectTimeout", timeout);
		System.setProperty("sun.net.client.defaultReadTimeout", timeout);
		
		sourceServerCount = Integer.parseInt(config.getProperty("APP.SOURCE.SERVERNUMBER", "1"));
			
		// Only ever switches the flag on; a later reload with FALSE does not clear it.
		if(config.getProperty("BOOTLOADER.RESTART_ON_UPDATE", "FALSE").equalsIgnoreCase("TRUE")){
			this.restartOnUpdate = true;
		}
		
		newVersionFormat = config.getProperty("APP.SOURCE.NEWVERSION", "FALSE").equalsIgnoreCase("TRUE");

		appObjects = new HashMap();
		appNames = new ArrayList();
		String[] sources 			= null;
		String[] versions 			= null;
		String[] needUpdates 		= null;
		String[] localCodeBases 	= null;
		String[] serverCodeBases 	= null;

		// Reads APP.SOURCE.1.*, APP.SOURCE.2.* and so on until a FILE entry is missing or blank.
		// Each of the five arrays grows by one per entry, so all of them have the same length and
		// hold null for an absent property.
		if (newVersionFormat) {
			for (int i = 1; true; i++) {
				String src = config.getProperty("APP.SOURCE.".concat(String.valueOf(i)).concat(".FILE"));
				if (src == null || src.trim().length() <= 0) break;
				
				String[] tmpArr = new String[sources == null?1:sources.length+1];
				if (sources != null) System.arraycopy(sources, 0, tmpArr, 0, sources.length);
				tmpArr[tmpArr.length-1] = src;
				sources = tmpArr;
	
				String ver = config.getProperty("APP.SOURCE.".concat(String.valueOf(i)).concat(".VERSION"));
				String[] tmpArr2 = new String[versions == null?1:versions.length+1];
				if (versions != null) System.arraycopy(versions, 0, tmpArr2, 0, versions.length);
				tmpArr2[tmpArr2.length-1] = ver;
				versions = tmpArr2;
	
				String udt = config.getProperty("APP.SOURCE.".concat(String.valueOf(i)).concat(".UPDATE"));
				String[] tmpArr3 = new String[needUpdates == null?1:needUpdates.length+1];
				if (needUpdates != null) System.arraycopy(needUpdates, 0, tmpArr3, 0, needUpdates.length);
				tmpArr3[tmpArr3.length-1] = udt;
				needUpdates = tmpArr3;
	
				String lcb = config.getProperty("APP.SOURCE.".concat(String.valueOf(i)).concat(".LOCALCODEBASE"));
				String[] tmpArr4 = new String[localCodeBases == null?1:localCodeBases.length+1];
				if (localCodeBases != null) System.arraycopy(localCodeBases, 0, tmpArr4, 0, localCodeBases.length);
				tmpArr4[tmpArr4.length-1] = lcb;
				localCodeBases = tmpArr4;
	
				String svcb = config.getProperty("APP.SOURCE.".concat(String.valueOf(i)).concat(".SERVERCODEBASE"));
				String[] tmpArr5 = new String[serverCodeBases == null?1:serverCodeBases.length+1];
				if (serverCodeBases != null) System.arraycopy(serverCodeBases, 0, tmpArr5, 0, serverCodeBases.length);
				tmpArr5[tmpArr5.length-1] = svcb;
				serverCodeBases = tmpArr5;
			}
		} else {
			// In the comma-separated format the lists are matched by position; a shorter list
			// leaves the defaults set in the loop below for the later files.
			sources = (config.getProperty("APP.SOURCE")).split(",");
			versions = config.getProperty("APP.SOURCE.VERSION").split(",");
			needUpdates = config.getProperty("APP.SOURCE.UPDATE").split(",");
			localCodeBases = config.getProperty("APP.SOURCE.LOCALCODEBASE").split(",");
			serverCodeBases = config.getProperty("APP.SOURCE.SERVERCODEBASE").split(",");
		}

		//probe the first file on the server; switch to the next alternative server code bases while it cannot be opened
		if(sourceServerCount>1 && sources.length>0 && serverCodeBases.length>0){
			boolean foundDownload = false;
			for(int i=2; foundDownload==false && sourceServerCount>=i; i++){	
				InputStream downloadFile=null;
				try {
					// URLEncoder applies form encoding, which turns spaces into '+'; replacing
					// those with %20 gives a path that servers read as a space.
					downloadFile = openServerStream(serverCodeBases[0] + URLEncoder.encode(sources[0], "UTF-8").replaceAll("\\+", "%20"), "download File");
					foundDownload=true;
				} catch (Throwable openErr) {
					if (newVersionFormat) {
						serverCodeBases = null;
						for (int j = 1; true; j++) {
							String src = config.getProperty("APP.SOURCE.".concat(String.valueOf(j)).concat(".FILE"));
							if (src == null || src.trim().length() <= 0) break;
							// In the numbered format the alternative for file j is
							// APP.SOURCE.<j>.SERVERCODEBASE<i>.
							String scb = config.getProperty("APP.SOURCE.".concat(String.valueOf(j)).concat(".SERVERCODEBASE").concat(String.valueOf(i)));
							String[] tmpArr = new String[serverCodeBases==null?1:serverCodeBases.length+1];
							if (serverCodeBases != null) System.arraycopy(serverCodeBases, 0, tmpArr, 0, serverCodeBases.length);
							tmpArr[tmpArr.length-1] = scb;
							serverCodeBases = tmpArr;
						}
					} else {
						serverCodeBases = (config.getProperty("APP.SOURCE.SERVERCODEBASE".concat(String.valueOf(i)))).split(",");
					}
				} finally {
					try {
						if(downloadFile!=null)downloadFile.close();
					} catch (Throwable ignored) {;}
				}
			}
		}
		
		// Local code bases are taken relative to the working directory and end with the separator,
		// so the local path is simply the code base plus the file name; files without an entry
		// default to "/", an empty server base, version "0" and update enabled.
		for (int i=0; i<sources.length; i++) {
			appNames.add(sources[i].trim());
			String localCodeBase = "/";
			String serverCodeBase = "";
			String version = "0";
			boolean needUpdate = true;

			if (localCodeBases.length > i) localCodeBase = baseDir + localCodeBases[i].trim() + separator;
			if (serverCodeBases.length > i) serverCodeBase = serverCodeBases[i].trim();
			if (versions.length > i) version = versions[i].trim();
			// Any value other than FALSE, ignoring case, enables updating.
			if (needUpdates.length > i) needUpdate = !needUpdates[i].trim().equalsIgnoreCase("FALSE");
			appObjects.put(sources[i].trim(), new AppObject(sources[i].trim(), localCodeBase, serverCodeBase, version, needUpdate));
		}
	}
	
	/**
	 * Collects every file under each APP.CLASSPATH folder, which are relative to the working
	 * directory and separated by ';'. It keeps the .jar and .class files, builds a URLClassLoader
	 * over them with the system class loader as parent, and loads the main class.
	 */
	private void loadAndBoot(String[] args)
	throws Exception {
		Class targetClass;
		ClassLoader loader;
	
		try {
			String classLoadPath = config.getProperty("APP.CLASSPATH", separator + "lib");
			String[] paths = classLoadPath.split(";");

			List fileList = null;
			for(int i=0; i<paths.length; i++){				
				if(fileList==null){
					// A folder that is missing or unreadable throws here and ends up in the catch
					// below, which shows the error and rethrows it to the caller.
					fileList = getFileListing(new File(baseDir+paths[i]));
				}else{
					fileList.addAll(getFileListing(new File(baseDir+paths[i])));
				}
			}

			if(fileList==null){
					Object[] options = {RS.T("OK")};
					JOptionPane.showOptionDialog(updateUi.getMainFrame(),
					    RS.T("Unable to load library!"),
					    RS.T("Error"),
					    JOptionPane.DEFAULT_OPTION,
					    JOptionPane.INFORMATION_MESSAGE,
					    null,
					    options,
					    options[0]);
					return;
			}

			// selectPath is filled from the front, with selectFilePath counting the kept entries;
			// the sorted listing order becomes the class lookup order of the loader.
			File[] filePath = (File[])fileList.toArray(new File[fileList.size()]);
			int selectFilePath = 0;
			File[] selectPath = new File[filePath.length];

			for (int i = 0; i < filePath.length; i++) {
				if (!filePath[i].isDirectory()) {
					if (filePath[i].getName().endsWith(".jar") || filePath[i].getName().endsWith(".class"))
						selectPath[selectFilePath++] = filePath[i];
				}
			}

			String addedLibs = "";
			URL[] urlpath = new URL[selectFilePath];

			for (int i = 0; i < selectFilePath; i++) {
				urlpath[i] = selectPath[i].toURL();
				addedLibs += selectPath[i].getName() +"; ";
			}

			loader 		= new URLClassLoader(urlpath);
			logger.info("Libraries/Classes loaded: " + addedLibs);
			targetClass = loader.loadClass(mainClassName);

		} catch (Exception err) {
			showError(err);
			if (updateUi!=null) {
				Object[] options = {RS.T("OK")};
				JOptionPane.showOptionDialog(updateUi.getMainFrame(),
				    err.getCause() != null ? err.getCause().toString() : err.toString(),
				    RS.T("Error"),
				    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
				    null, options, options[0]);
			}
			logger.warning("Error loading specified class:");
			logException(this.logger, err);
			// Rethrown, so the exception leaves the constructor and reaches boot or main.
			throw err;
		}

		logger.info("Generating instance of " + mainClassName);
		try {
			// The main class needs an accessible no-argument constructor and must implement
			// BootstrapSupport; otherwise the Throwable handler below exits the JVM.
			bootTarget = targetClass.newInstance();

			if (showUi && updateUi != null) updateUi.dispose();
			showUi = false;
			
			// The loaded application receives the main configuration path, then the AutoUpdate
			// configuration name as given, then the remaining arguments. For example, extra args
			// {"-x"} become {baseDir/main.cfg, "AutoUpdate.properties", "-x"} when those names
			// were passed in.
			String[] params2pass = new String[2+args.length];
			int ind = 0;
			params2pass[ind++] = baseDir + separator + this.bootConfigName;
			params2pass[ind++] = configFileName;
			for (int i=0; i<args.length; i++) {
				params2pass[ind++] = args[i];
			}
			
			//hand over to the loaded application
			logger.info("Booting object " + mainClassName);
			((BootstrapSupport)bootTarget).boot(params2pass);
		} 
		catch(Throwable err){
			// Any failure while creating or booting the application shows the restart message,
			// stores the restart flag as FALSE and exits.
			if(updateUi!=null){
				updateUi.popMessage(RS.T("Restart"), 
						RS.T(restartMessageKey.toString(), title));
			}
			logger.log(java.util.logging.Level.WARNING, "Error on boot", err);
			config.setProperty("BOOTLOADER.RESTART_ON_UPDATE", "FALSE");
			storeProperties(config, baseDir + separator, configName);
			System.exit(0);
		}
	}

	/**
	 * Recursively lists every entry under the directory, directories included, descending into
	 * anything that is not a plain file, and returns the whole result sorted by File's natural
	 * path order.
	 */
	public static List getFileListing(File aStartingDir) throws FileNotFoundException {
		checkDirectory(aStartingDir);
		List result = new ArrayList();

		List filesDirs = Arrays.asList(aStartingDir.listFiles());
		for (int i=0; i<filesDirs.size(); i++) {
			File file = (File)filesDirs.get(i);
			result.add(file);
			if (!file.isFile())
				result.addAll(getFileListing(file));
		}
		
		Collections.sort(result);
		return result;
	}

	/**
	 * Rejects null, missing, non-directory and unreadable paths; only the missing case is a
	 * FileNotFoundException.
	 */
	private static void checkDirectory(File aDirectory) throws FileNotFoundException {
		if (aDirectory == null) {
			throw new IllegalArgumentException("Directory should not be null.");
		}
		if (!aDirectory.exists()) {
			throw new FileNotFoundException(
					"Directory does not exist: " + aDirectory);
		}
		if (!aDirectory.isDirectory()) {
			throw new IllegalArgumentException("Is not a directory: " + aDirectory);
		}
		if (!aDirectory.canRead()) {
			throw new IllegalArgumentException(
					"Directory cannot be read: " + aDirectory);
		}
	}

	/**
	 * Compares the MD5 digest of the file with the content of its checksum file.
	 * Returns 1 when they match, -1 otherwise.
	 */
	private int verifyChecksum(String filename) throws Exception {

		// Reads as many bytes from the .chk file as the digest has, 16 for MD5, so the .chk file
		// holds the raw digest bytes. Both arrays are turned into Strings with the default charset
		// and compared; the method returns 1 on a match and -1 otherwise, and a missing file
		// throws after being logged.
		int result = 0;
		try {
			byte[] digestFile = computeMd5(filename);

			byte[] checksumFile = new byte[digestFile.length];

			File cks = new File(filename+checkSumSuffix);
			FileInputStream checksum = new FileInputStream(cks);
			try {
				checksum.read(checksumFile);
				
				if (new String(checksumFile).equals(new String(digestFile))) {
					result = 1;
				} else {
					logger.info("Verify "+filename+" Fail!!!");
					result = -1;
				}

			} finally {
				try {
					checksum.close();
				} catch (Throwable ignored) {;}
			}
		} catch (Exception err) {
			logException(this.logger, err);
			throw err;
		}
		
		return result;
	}
	
	/**
	 * Computes the MD5 digest of a file.
	 */
	private byte[] computeMd5(String fileToRead) throws Exception {
		FileInputStream file = new FileInputStream(fileToRead);
	    byte[] readByte = new byte[1024];
		int size = 0;
		MessageDigest MD = MessageDigest.getInstance("MD5");

		try {
		  do {
		    if ((size = file.read(readByte))>0) {
		      MD.update(readByte, 0, size);
		    }
		  }while (size != -1);
		}finally {
			try {
				file.close();
			} catch (Throwable ignored ) {;}
		}

        byte[] digest = MD.digest();
        
		return digest;
	}

	/**
	 * Issues a GET with a random query parameter and returns the response body stream only on
	 * status 200; any other status throws. The caller must close the returned stream.
	 */
	private InputStream openServerStream(String urlStr, String opName) throws Exception{
		GetMethod request = null;
		try {
			HttpClient client = null;
			int statusCode = 0;
			InputStream is = null;
			
			//random query parameter to avoid cached responses
	    	Random randomGenerator = new Random(System.currentTimeMillis());
	    	// The URL becomes urlStr followed by "?" and a random long, so each request differs
	    	// from the last.
	    	String newUrl=urlStr + "?" + randomGenerator.nextLong();
	    	logger.info(opName+" :"+"Check update from server:"+newUrl);

			client = new HttpClient();
			client.setTimeout(timeoutMillis);
			client.setConnectionTimeout(timeoutMillis);
			request = new GetMethod(newUrl);
			request.setDoAuthentication(false);
	
			statusCode = client.executeMethod(request);
			
			if(statusCode != HttpStatus.SC_OK) {
				logger.info(opName+" :"+"execute the GET status:"+statusCode);
				throw new Exception();
			}
			logger.info(opName+" :"+"Before get whole response as input stream.....");
			is = request.getResponseBodyAsStream(); 
			return is;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Err to init httpClient, use url", e);
			throw e;
		} 
	}
	
	/**
	 * Loads the server version list once (trying each server code base in turn) and
	 * tells whether the server has a newer version of the given file.
	 */
	private boolean isUpdateAvailable(AppObject co) {

		if(!serverListExhausted && serverVersionProps== null) {

				String checkUrl = "";
				ArrayList serverTryList = (ArrayList)this.serverCodebases.clone();
				while (serverVersionProps == null &&  serverTryList.size()>0 ) {
					InputStream is = null;
					try {
						checkUrl=((String)(serverTryList.remove(0)))
						+ config.getProperty("SERVER.APP.VERSION", "AppVersion.properties");
						is = openServerStream(checkUrl, "isUpdate");
						// The Properties object is assigned before load, so a stream that fails
						// partway still ends the try loop with whatever entries were read.
						serverVersionProps = new Properties();
						serverVersionProps.load(is);
					} catch (Throwable err) {
						logger.log(java.util.logging.Level.WARNING, "Error on isUpdated", err);
					} finally {
						try {
							if (is!=null)is.close();
						} catch (Exception e) {;}
					}
				}
				if (serverVersionProps == null && serverTryList.size()==0) {
					serverListExhausted = true;     //already tried all servers without success
					if (showUi) {
						updateUi.popMessage(RS.T("Error"), RS.T("Err_Downlaod_File", checkUrl));
					}
				}
		}
		if(serverVersionProps != null) {

			co.setServerVersionNo(new VersionNo(serverVersionProps.getProperty(co.getAppName()+".VERSION")));

			if (co.getLocalVersion().compareTo(co.getServerVersion()) < 0) {
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * Returns CRITICALUPDATE.MESSAGE and sets criticalLink when BOOTLOADER.VERSION compares lower
	 * than CRITICALUPDATE.VERSION; without a loaded server list it returns null.
	 */
	public String checkCriticalUpdate() {
		String updateMsg = null;
		if (this.serverVersionProps != null) {
  		  if (new VersionNo(this.appVersion).compareTo(new VersionNo(
  		  	this.serverVersionProps.getProperty("CRITICALUPDATE.VERSION"))) < 0) {
  		  	  updateMsg = this.serverVersionProps.getProperty("CRITICALUPDATE.MESSAGE");
			  criticalLink = this.serverVersionProps.getProperty("CRITICALUPDATE.LINK");
		  }
		}
		return updateMsg;
	}

	/**
	 * Downloads the file from its server code base.  When a local copy exists and fails its
	 * checksum, the download resumes from the local length with a Range request and falls back
	 * to a full download if the server does not answer with partial content, or if the resumed file
	 * fails its checksum (the local copy was not the start of this file, e.g. an older version).
	 * Returns true when the local length plus the bytes written equals the server's content length.
	 */
	private boolean downloadFile(AppObject co) throws Exception {

		File f = new File(co.getLocalCodeBase()+co.getAppName());
		File dir = null;

		try {
			// mkdir creates only the last directory level, so the grandparent must already exist.
			if(!(dir = new File(f.getParent())).exists()) {
				dir.mkdir();
			}
		} catch (Exception direrr) {
			throw direrr;
		}
		
		String downloadAppName = URLEncoder.encode(co.getAppName(), "UTF-8").replaceAll("\\+", "%20");
											
		GetMethod request=null;
		String sourceUrl=co.getServerCodeBase()+downloadAppName;
		long localFileLength=0, remoteFileLength=0;
		BufferedInputStream byteInput = null;
		RandomAccessFile fout = null;
		int b4Pos = 0;
		try {
			try {
				if(f.exists()){
					// Files whose names start with AUTOUPDATE.JAR, ignoring case, and checksum
					// files are never resumed. An existing file that passes its checksum also
					// keeps localFileLength at 0, so it is downloaded in full and truncated below.
					if(!co.getAppName().toUpperCase().startsWith("AUTOUPDATE.JAR")){ //exclude auto updating
						try{
							if(!co.getAppName().endsWith(checkSumSuffix) && verifyChecksum(co.getLocalCodeBase()+co.getAppName()) < 0 ){
								//checksum mismatch: resume from the current local length
								localFileLength = f.length();
							}	
						}catch(Throwable vrerr) {  //exception(if any) already logged
							// If checking throws, for example because the .chk file is absent, the
							// download starts from byte zero.
							localFileLength = 0;
						}

					}
				}

		    	Random randomGenerator = new Random(System.currentTimeMillis());
		    	String newUrl=sourceUrl + "?" + randomGenerator.nextLong();
				int statusCode=0;
				
				HttpClient client = null;
				
				client = new HttpClient();
				client.setTimeout(timeoutMillis);
				client.setConnectionTimeout(timeoutMillis);
				request = new GetMethod(newUrl);
				request.setDoAuthentication(false);
				
				// The first GET is made for every download and supplies the full content length;
				// when nothing is resumed, its body is the one written to the file.
				statusCode = client.executeMethod(request);

				if (statusCode != HttpStatus.SC_OK) {
					logger.info("client.executeMethod(request) != HttpStatus.SC_OK");
					return false;
				}

				NameValuePair contentLengthHeader = request.getResponseHeader("content-length");
				if (contentLengthHeader==null) {
					logger.info("contentLengthHeader == null");
					return false;
				}
				remoteFileLength = Long.parseLong(contentLengthHeader.getValue());
				
				if(localFileLength>0){			
					//request only the missing part of the file
					HttpClient client2 = null;
					client2 = new HttpClient();
					client2.setTimeout(timeoutMillis);
					client2.setConnectionTimeout(timeoutMillis);
					request = new GetMethod(newUrl);
					request.setDoAuthentication(false);
					// For example, with 4000 bytes on disk and a content length of 10000, the
					// request asks for bytes=4000-. A 206 answer then sends 6000 bytes, which are
					// written from offset 4000.
					request.addRequestHeader("Range", "bytes="+localFileLength+"-");
					statusCode = client2.executeMethod(request);
					if (statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
						//range not served: download the whole file again
						localFileLength = 0;
						HttpClient client3 = null;
						client3 = new HttpClient();
						client3.setTimeout(timeoutMillis);
						client3.setConnectionTimeout(timeoutMillis);
						request = new GetMethod(newUrl);
						request.setDoAuthentication(false);
							
						statusCode = client3.executeMethod(request);
						if (statusCode != HttpStatus.SC_OK) {
							logger.info("localFileSize > 0, client.executeMethod(request) != HttpStatus.SC_OK");
							return false;
						}
					}
					logger.info("Local file size is " + localFileLength + " bytes.");
					logger.info("Remote file size is " + remoteFileLength + " bytes.");
					logger.info("Bytes Remaining " + (remoteFileLength-localFileLength)+ " bytes.");
				}
				//get the input stream from the http response
				int bytesRead 		=0;

				byteInput = new BufferedInputStream(request.getResponseBodyAsStream());
				fout = new RandomAccessFile(f, "rw");
				// When starting from zero, an existing file is truncated so no tail of a longer
				// earlier file remains after the new bytes.
				if(localFileLength==0 && f.exists()) fout.setLength(0);
				fout.seek(localFileLength); //move to the position

				byte[] b=new byte[2048];

				if(showUi){
					updateUi.resetProgressBar(0, (int)remoteFileLength); 
					updateUi.refreshProgressBar((int)localFileLength);
				}
				 
				while((bytesRead=byteInput.read(b,0,b.length))>-1)	{
					fout.write(b,0,bytesRead);
					b4Pos +=bytesRead; //increment value

					if(showUi){							
						updateUi.refreshProgressBar((int)localFileLength + b4Pos);
					}
				}
				
		   } catch (Exception turlerr) {
		    	turlerr.printStackTrace();
		    	throw turlerr;
		   }
		} catch (Throwable err) {
			// The streams are closed and the error rethrown; the partly written file stays on disk
			// for a later resume.
			try {
				if (byteInput != null) byteInput.close();
				if (fout != null) fout.close();
			} catch (Throwable ignored) {;}
			throw err;
		}
		boolean chkRst=false;
		try {
			// Success means the bytes on disk before the download plus the bytes written equal the
			// content length of the first response, e.g. 4000 + 6000 = 10000.
			chkRst=(localFileLength + b4Pos) == remoteFileLength;

			byteInput.close();
			fout.close();
		}catch (Throwable ignored )  {;}
		// After a resume, a checksum mismatch deletes the file and downloads again. Because the
		// file no longer exists, the second call starts at zero and cannot reach this branch
		// again, so there is at most one retry.
		if(chkRst && localFileLength>0 && verifyChecksum(co.getLocalCodeBase()+co.getAppName()) < 0){
			//the resumed file does not match: download the whole file
			f.delete();
			return downloadFile(co);
		}
		return chkRst;
	}

	
	/**
	 * Failures are shown and logged but not rethrown, so callers carry on as if the file had been
	 * written.
	 */
	private void storeProperties(Properties p, String localDir, String fName) throws Exception{
			
		try {
			FileOutputStream output=new FileOutputStream(localDir + fName);
			try {
				p.store(output, null);
			} finally {
				output.close();
			}
		} catch (Exception err) {
			if (showUi) {
				updateUi.popMessage(RS.T("Error"), 
						RS.T("Err_Writing_File", fName));
			}
			logException(this.logger, err);
		}
	
	}

	/**
	 * In the numbered format, FILE, VERSION and UPDATE are rewritten as 1..n in appNames order,
	 * leaving the code base entries as they are. Then the comma-separated lists are either
	 * removed, when APP.SOURCE.REMOVEOLD is TRUE, or rebuilt from the current objects.
	 */
	private void saveConfig()
	throws Exception {
		
		if (this.newVersionFormat) {
			for (int i=0; i<appNames.size(); i++) {
				int ind = i+1;
				AppObject co = (AppObject)appObjects.get(appNames.get(i));
				config.setProperty("APP.SOURCE.".concat(String.valueOf(ind)).concat(".FILE"), co.getAppName());
				config.setProperty("APP.SOURCE.".concat(String.valueOf(ind)).concat(".VERSION"), co.getLocalVersion().toString());
				config.setProperty("APP.SOURCE.".concat(String.valueOf(ind)).concat(".UPDATE"), (co.needUpdate()?"TRUE":"FALSE"));
			}
		}
		
		if (config.getProperty("APP.SOURCE.REMOVEOLD", "FALSE").equalsIgnoreCase("TRUE")) {
			config.remove("APP.SOURCE");
			config.remove("APP.SOURCE.LOCALCODEBASE");
			config.remove("APP.SOURCE.SERVERCODEBASE");
			config.remove("APP.SOURCE.SERVERCODEBASE2");
			config.remove("APP.SOURCE.SERVERCODEBASE3");
			config.remove("APP.SOURCE.UPDATE");
			config.remove("APP.SOURCE.VERSION");
		} else {
			String appNameStr 		= "";
			String versionNoStr 	= "";
			String needUpdateStr 	= "";
			String localCodeBaseStr = null;
			String serverCodeBaseStr= null;
	
			// Needs at least one file; with none, the substring calls below receive -1 and throw.
			for (int i=0; i<appNames.size(); i++) {
				AppObject co = (AppObject)appObjects.get(appNames.get(i));
				
				appNameStr 		= appNameStr + co.getAppName() + ",";
				versionNoStr 	= versionNoStr + co.getLocalVersion() + ",";
				// Booleans are written as "true" or "false", which loadConfig reads back
				// case-insensitively against FALSE.
				needUpdateStr 	= needUpdateStr + co.needUpdate() + ",";
			}
			
			appNameStr 		= appNameStr.substring(0, appNameStr.length() -1 );
			versionNoStr 	= versionNoStr.substring(0, versionNoStr.length() -1 );
			needUpdateStr 	= needUpdateStr.substring(0, needUpdateStr.length() -1 );
			// The code base lists are written back unchanged; the keys must exist here, because
			// Properties rejects a null value.
			localCodeBaseStr = config.getProperty("APP.SOURCE.LOCALCODEBASE");
			serverCodeBaseStr= config.getProperty("APP.SOURCE.SERVERCODEBASE");
			
			config.setProperty("APP.SOURCE", appNameStr);
			config.setProperty("APP.SOURCE.VERSION", versionNoStr);
			config.setProperty("APP.SOURCE.UPDATE", needUpdateStr);
			config.setProperty("APP.SOURCE.LOCALCODEBASE", localCodeBaseStr);
			config.setProperty("APP.SOURCE.SERVERCODEBASE", serverCodeBaseStr);
			
			for(int i=2; i<=this.sourceServerCount; i++){
				config.setProperty("APP.SOURCE.SERVERCODEBASE".concat(String.valueOf(i)), 
						config.getProperty("APP.SOURCE.SERVERCODEBASE".concat(String.valueOf(i))));
			}
		}
			
		storeProperties(config, baseDir + separator, configName);
	}

	/**
	 * Fetches the server copy of the configuration file and copies every key into the live
	 * configuration, but keeps this client's version entries. In the numbered format, each
	 * APP.SOURCE.<n>.VERSION becomes the local version of that file, or the server version for the
	 * configuration file itself; otherwise APP.SOURCE.VERSION goes through mergeVersions. Keys
	 * absent on the server stay as they were.
	 */
	private void updateConfigFromServer(AppObject co, Properties p)
	throws Exception {

		String urlStr 		= co.getServerCodeBase() + co.getAppName();
		
		try {
			InputStream is = openServerStream(urlStr, "updateAutoUpdateConfigFile");
			try {
				Properties newConfig;
				newConfig = new Properties();
				newConfig.load(is);
				// The format flag now follows the server copy, which decides how saveConfig writes
				// the lists later.
				newVersionFormat = newConfig.getProperty("APP.SOURCE.NEWVERSION", "FALSE").equalsIgnoreCase("TRUE");
	
				Object[] loadedParamList = newConfig.keySet().toArray();
				for (int i=loadedParamList.length; i>0;) {
					String value = newConfig.getProperty(loadedParamList[--i].toString());
					if (newVersionFormat) {
						String key = loadedParamList[i].toString().toUpperCase();
						try {
							if (!key.equalsIgnoreCase("APP.SOURCE.VERSION") && key.startsWith("APP.SOURCE.") && key.endsWith(".VERSION")) {
								AppObject tmpCo = null;
								String tmpAppName = newConfig.getProperty(key.replaceAll(".VERSION", ".FILE"));
								if (tmpAppName.equals(configName)) {
									tmpCo = (AppObject)appObjects.get(tmpAppName);
									value = tmpCo.getServerVersion().toString();
								} else {
									tmpCo = (AppObject)appObjects.get(tmpAppName);
									value = tmpCo.getLocalVersion().toString();
								}
							}
						} catch (Throwable terr) {
							logger.log(java.util.logging.Level.INFO, "", terr);
							value = new VersionNo("0").toString();
						}
					} else if (loadedParamList[i].toString().equalsIgnoreCase("APP.SOURCE.VERSION")) {
						
						value = mergeVersions(value);
					}
					p.setProperty(loadedParamList[i].toString(),value); //update properties file
				}
	
			} finally {
				try {
					is.close();
				} catch (Throwable ignored) {;}
			}
				
			// Written to the configuration file's own local code base under its name; the
			// constructor then reloads it with loadConfig.
			storeProperties(p, co.getLocalCodeBase(), co.getAppName()); //store properties
		} catch (Exception e) {
			// Errors are reported and logged without rethrowing, so the constructor still reloads
			// the unchanged local file.
			if (showUi) {
				if(e instanceof FileNotFoundException){
					updateUi.popMessage(RS.T("Error"), 
							RS.T("Err_Server_File_Not_Find", e.getMessage()));
				}else if(e instanceof java.net.ConnectException){
					updateUi.popMessage(RS.T("Error"), 
							RS.T("Err_Connet_Server", urlStr));
				}else{ 
				
					updateUi.popMessage(RS.T("Error"), 
							RS.T("Err_Writing_File", co.getAppName()));
				}
			}
			logException(this.logger, e);
		}
	}

	/**
	 * Builds one version list in local file order, using the local versions except for the
	 * configuration file, which takes its server version when the server list reaches that index.
	 * Positions beyond the local count take the server values. For example, a local order of
	 * config, a.jar at 2 and b.jar at 1, with a config server version of 5 and a server list of
	 * "5,3,2,4", gives "5,2,1,4".
	 */
	private String mergeVersions(String newVer) {
		String[] vostr = newVer.split(",");
		VersionNo[] newV = new VersionNo[vostr.length];
		for (int i=0; i<vostr.length; i++) { //parse serverFile version numbers
			newV[i] = new VersionNo(vostr[i]);
		}

		VersionNo[] oldV = new VersionNo[appNames.size()];
		for (int i=0; i<appNames.size(); i++) {
			AppObject co = (AppObject)appObjects.get(appNames.get(i));
			if (appNames.get(i).toString().equals(configName)) {
				if (i < newV.length) {
					oldV[i] = co.getServerVersion();  //use the server file version (to be the new one)
				} else {
					oldV[i] = new VersionNo("0"); //effectively there is no such version "prefix" in the file to be merged
				}
			} else {
				oldV[i] = co.getLocalVersion();
			}
		}
		
		int vercnt = Math.max(newV.length, oldV.length);
		String retval = "";
		for (int i=0; i<vercnt; i++) {
			if (oldV.length > i) retval += oldV[i].toString() + ",";
			else if (newV.length > i) retval += newV[i].toString() + ",";
		}
		return retval.substring(0, retval.length()-1);
	}

	/**
	 * The same path is passed to the booted application as its first argument.
	 */
	public String getClassConfigPath() {
		return baseDir + separator + this.bootConfigName;
	}

	/**
	 * Picks the font for en, zh_TW, zh_GB or ja, falls back to the English font for any other
	 * code, and installs it for every UIManager default whose key ends with ".font".
	 */
	private void applyFonts(){
		Font defaultFont = 	AutoUpdate.englishFont; 
		if(language.equals("en"))
		{
			defaultFont =	AutoUpdate.englishFont;
		}
		else if(language.equals("zh_TW"))
		{
			defaultFont =  chineseFont;
		}
		else if(language.equals("zh_GB"))
		{
			defaultFont = simplifiedChineseFont;
		}
		else if(language.equals("ja"))
		{
			defaultFont = japaneseFont;
		}

		UIDefaults d = UIManager.getDefaults();
		for (Enumeration e = d.keys(); e.hasMoreElements(); ) { 
		    Object key = e.nextElement();
		    Object value = d.get(key);
		    if (key.toString().endsWith(".font")) UIManager.put(key, defaultFont);
		}		
	}

	/**
	 * Exits the JVM.
	 **/
	@Override
	public void shutdown() {
		System.exit(0);
	}

	/**
	 * This method is called by the launcher program to initialize the startup process
	**/
	@Override
	public void boot(String[] args) throws Exception {
		String[] reducedArgs = new String[args.length-4]; //drop config file, auth code, main class and main config
		int ind = 0;
		for (int i=4; i<args.length; i++) {
			reducedArgs[ind++] = args[i];
		}
		new AutoUpdate(args[0], args[1], args[2], args[3], reducedArgs);
	}

	/**
	 * This method is used only for starting AutoUpdate from the command line.
	**/
	public static void main(String[] args) {
		
		try {
			new AutoUpdate(args[0], args[1], args[2], args[3], new String[0]);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
