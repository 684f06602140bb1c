/*
 * Loads a properties file from the working directory that lists server codebases, bootloader
 * display settings and the application files, each with a version, an update flag and local and
 * server codebases. It then compares each file's local version with the versions in a properties
 * file fetched over HTTP. The constructor drives the whole flow: it loads the config (which builds
 * the AppObjects and installs a log file handler), rebuilds the UI, then checks for updates. If
 * any file is outdated or missing, it shows a restart popup and exits the JVM. Server versions are
 * fetched once and cached, and failures during loading or checking are logged and shown in a
 * dialog instead of being rethrown.
 */
package com.zalrilio.feapp;

import com.zalrilio.AutoUpdate.AppObject;
import com.zalrilio.AutoUpdate.AutoUpdateUI;
import com.zalrilio.AutoUpdate.RS;
import com.zalrilio.AutoUpdate.VersionNo;
import com.zalrilio.Bootstrap.BootstrapSupport;
import com.zalrilio.feapp.ui.util.MessagePopup;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class AutoUpdateEx implements BootstrapSupport {
	public static final String separator = System.getProperty("file.separator");
	public static final String newline = System.getProperty("line.separator");
	public static final String checkSumSuffix = ".chk";
	/**
	 * Replaced by a new handler on every loadConfig call; being static, it is shared by all
	 * instances.
	 */
	public static FileHandler logFH = null;
	private Logger logger = Logger.getLogger("AutoUpdateEx");
	private ArrayList appNames;
	private HashMap appObjects;
	private AutoUpdateUI updateUI;
	private boolean showUI=false;
	/**
	 * Set once every server codebase has failed to serve the versions file, so later isAppOutdated
	 * calls skip the network.
	 */
	private boolean downloadFailed=false;
	/**
	 * Cache of the server's versions file; it stays null until a fetch succeeds, and
	 * checkCriticalUpdate reads it too.
	 */
	private Properties serverVersions=null;
	private Properties config = null;
	private String configFileName;
	private String ownFileName;
	private String classConfigName;
	private ArrayList codebases = new ArrayList();
	private String baseDir;
	private String title;
	private String langCode;
	private String logo;
	private String bootloaderVersion;
	/**
	 * Set by checkAppUpdates when any file is outdated or missing locally; the constructor exits
	 * the JVM when it is true.
	 */
	private boolean updateAvailable = false;
	private int timeout;
	private int serverNumber;
	public static Font chineseFont = new Font("MingLiU", Font.PLAIN, 12);
	public static Font englishFont = new Font("Tahoma", Font.PLAIN, 12);
	public static Font japaneseFont =  new Font("MS Mincho", Font.PLAIN, 12);
	private boolean newVersionFormat = false;
	
	public AutoUpdateEx() {}
	
	public AutoUpdateEx(AppletMain appletMain, String configFileName)
			throws Exception {
		String baseDir;
		try {
			this.configFileName = configFileName;
			// new File("") resolves to the working directory, so every local path in this class is
			// relative to where the JVM was started.
			baseDir = new File("").getAbsolutePath();
			this.baseDir = baseDir;

			config = new Properties();
			FileInputStream is = null;
			File file;
			
			file = new File(baseDir + separator + this.configFileName);
			// Any application entry with this same name is skipped by checkAppUpdates unless the
			// file is missing.
			ownFileName = file.getName();
			is = new FileInputStream(file);
			try {
				config.load(is);
				loadConfig();
			}
			finally {
				try {
					is.close();
				} catch (IOException ie) {
					logger.log(Level.WARNING, "FileInputStream close Error",
							ie);
				}
			}
			// Runs after loadConfig because the UI needs the title, version, language code and
			// logo it reads.
			rebuildUI();
		}
		catch (Exception e) {
			// The failure is only reported, and construction goes on to the update check.
			reportBootFailure(e);
		}

		
		try {
			checkAppUpdates();
		} catch (Exception e) {
			reportBootFailure(e);
		}
		
		if (this.updateAvailable) {
			MessagePopup mp = new MessagePopup(appletMain.getMainFrame(), appletMain.getResourceBundle().t("Restart"),
					appletMain.getResourceBundle().t("New_version_available", appletMain.getAppletTitle()),
					0, appletMain.getResourceBundle());
			mp.show();
			System.exit(0);

		}
	}

	/**
	 * For each app, the check is made only when the local file is missing, or when the app is
	 * flagged for update and is not named like the config file. isAppOutdated runs first because
	 * it records the server version that is then copied into the local version. For example, local
	 * 1.2 against server 1.3 compares below zero, so updateAvailable is set. A missing file sets
	 * it even when the server is unreachable.
	 */
	private void checkAppUpdates() throws Exception {
		File file;
		for (int i = 0; i < appNames.size(); i++) {
			AppObject appObj = (AppObject) appObjects.get(appNames.get(i));
			file = new File(appObj.getLocalCodeBase() + appObj.getAppName());

			if (!file.exists()
					|| (appObj.needUpdate() && !appObj.getAppName().equals(
							ownFileName))) {
				if (this.showUI) {
					updateUI.setMsg(RS
							.T("Checking for update"));
				}

				if (isAppOutdated(appObj) || !file.exists()) {
					updateAvailable = true;
					appObj.setLocalVersionNo(appObj.getServerVersion());
				}
			}
		}
	}

	private void rebuildUI() throws Exception {
		// Disposes any previous window so a rebuild never leaves two update windows open.
		if (updateUI != null) {
			updateUI.dispose();
		}
		
		if (this.showUI) {
			applyFonts();
			updateUI = new AutoUpdateUI(title, bootloaderVersion,
					langCode, logo);
		}
	}

	/**
	 * Builds the exception text plus one line per stack frame, logs it at WARNING, prints it to
	 * stderr and returns it for display.
	 */
	private static String formatStackTrace(final Logger logger, final Exception e) {
		final StackTraceElement[] stacktraces = e.getStackTrace();
		String str = e.toString() + newline;
		for (int i = 0; i < stacktraces.length; i++) {
			str += stacktraces[i].toString() + newline;
		}
		logger.warning(str);
		e.printStackTrace();
		return str;
	}

	private void reportBootFailure(Exception e) {
		String message = formatStackTrace(logger, e);
		JOptionPane optionPane = new JOptionPane(message,
				JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				null);
		// createDialog returns a modal dialog, so setVisible blocks until the user dismisses it
		// and the SEVERE log follows afterwards.
		JDialog dialog = optionPane.createDialog(null, "Error");
		dialog.setVisible(true);
		logger.severe("onBootFail: " + e);
	}

	private void loadConfig() throws Exception {
		// SERVER.CODEBASE must be present; its comma-separated entries come first in the list,
		// followed by SERVER.CODEBASE2 through SERVER.CODEBASE<N>. For example, CODEBASENUMBER=3
		// appends CODEBASE2 and CODEBASE3.
		String[] strCodebases = config.getProperty("SERVER.CODEBASE").split(",");
		for (int i = 0; i < strCodebases.length; i++) {
			codebases.add(strCodebases[i]);
		}

		int j = Integer.parseInt(config.getProperty("SERVER.CODEBASENUMBER",
				"1"));

		if (j > 1) {
			for (int i = 2; i <= j; i++) {
				String cb = config.getProperty("SERVER.CODEBASE"
						+ String.valueOf(i));
				codebases.add(cb);
			}
		}
		title = config.getProperty("BOOTLOADER.TITLE", "Horizon");
		logo = config.getProperty("BOOTLOADER.LOGO");
		bootloaderVersion = config
				.getProperty("BOOTLOADER.VERSION");

		chineseFont = new Font(config.getProperty("BOOTLOADER.CHINESEFONTNAME", "MingLiU"),
				Font.PLAIN, 12);
		englishFont = new Font(config.getProperty("BOOTLOADER.ENGLISHFONTNAME", "Tahoma"),
				Font.PLAIN, 12);
		japaneseFont = new Font(config.getProperty("BOOTLOADER.JAPANESEFONTNAME", "MS Mincho"),
				Font.PLAIN, 12);
		langCode = config.getProperty("BOOTLOADER.LANGCODE", "en");
		// Used as both the socket and the connection timeout in openUrlStream.
		timeout = Integer.parseInt(config.getProperty("SO_TIMEOUT", "30000"));
		serverNumber = Integer.parseInt(config.getProperty("APP.SOURCE.SERVERNUMBER", "1"));
		newVersionFormat = config.getProperty("APP.SOURCE.NEWVERSION", "FALSE").equalsIgnoreCase("TRUE");
		appObjects = new HashMap();

		appNames = new ArrayList();
		String[] tmpFiles = null;
		String[] tmpServerVersions = null;
		String[] tmpUpdate = null;
		String[] tmpLocalCodebase = null;
		String[] tmpServerCodebase = null;
		
		// The indexed format reads APP.SOURCE.1.FILE, APP.SOURCE.2.FILE and so on, stopping at the
		// first key that is missing or blank. Each step grows the five parallel arrays by one, so
		// keys 1 and 2 with no key 3 give arrays of length 2.
		if (newVersionFormat){
			int i = 1;
			
			String filename = config.getProperty("APP.SOURCE." + String.valueOf(1) + ".FILE");
			
			while (filename!=null && filename.trim().length()>0){
				String [] newArr = null;
				if (tmpFiles==null)
					newArr = new String [1];
				else
					newArr = new String [tmpFiles.length+1];
				
				if (tmpFiles!=null)
					System.arraycopy(tmpFiles, 0, newArr, 0, tmpFiles.length);
				
				newArr[newArr.length-1] = filename;
				tmpFiles = newArr;
				
				
				String serverversion = config.getProperty("APP.SOURCE." + String.valueOf(i) + ".VERSION");
				if (tmpServerVersions == null)
					newArr = new String [1];
				else
					newArr = new String [tmpServerVersions.length+1];
				
				if (tmpServerVersions != null){
					System.arraycopy(tmpServerVersions, 0, newArr, 0, tmpServerVersions.length);
				}
				
				newArr[newArr.length-1] = serverversion;
				tmpServerVersions = newArr;
				
				String update = config.getProperty("APP.SOURCE." + String.valueOf(i) + ".UPDATE");
				if (tmpUpdate == null)
					newArr = new String [1];
				else
					newArr = new String [tmpUpdate.length+1];
				
				if (tmpUpdate != null)
					System.arraycopy(tmpUpdate, 0, newArr, 0, tmpUpdate.length);
				
				newArr[newArr.length-1] = update;
				tmpUpdate = newArr;
				
				
				String localcodebase = config.getProperty("APP.SOURCE." + String.valueOf(i) + ".LOCALCODEBASE");
				if (tmpLocalCodebase == null)
					newArr = new String [1];
				else
					newArr = new String [tmpLocalCodebase.length+1];
				if (tmpLocalCodebase != null)
					System.arraycopy(tmpLocalCodebase, 0, newArr, 0, tmpLocalCodebase.length);
				
				newArr[newArr.length-1] = localcodebase;
				tmpLocalCodebase = newArr;
				
				String servercodebase = config.getProperty("APP.SOURCE." + String.valueOf(i) + ".SERVERCODEBASE");
				if (tmpServerCodebase == null)
					newArr = new String [1];
				else
					newArr = new String [tmpServerCodebase.length+1];
				
				if (tmpServerCodebase != null)
					System.arraycopy(tmpServerCodebase, 0, newArr, 0, tmpServerCodebase.length);
				
				newArr[newArr.length-1] = servercodebase;
				tmpServerCodebase = newArr;
				
				
				
				i++;
				filename = config.getProperty("APP.SOURCE." + String.valueOf(i) + ".FILE");
				
			}
		}else{
			// The older format holds five comma lists that are matched by position; every one of
			// these keys must be present or split throws.
			tmpFiles = config.getProperty("APP.SOURCE").split(",");
			tmpServerVersions = config.getProperty(
					"APP.SOURCE.VERSION").split(",");
			tmpUpdate = config.getProperty(
					"APP.SOURCE.UPDATE").split(",");
			tmpLocalCodebase = config.getProperty(
					"APP.SOURCE.LOCALCODEBASE").split(",");
			tmpServerCodebase = config.getProperty(
					"APP.SOURCE.SERVERCODEBASE").split(",");
		}
		
		String[] tmpArr = null;
		// Probes the first file on the current server codebases. On failure, it loads alternate
		// set i (the SERVERCODEBASE<i> keys) and tries again. With SERVERNUMBER=3, the primary and
		// then set 2 are probed, and if set 2 also fails, set 3 is loaded and the loop ends
		// without probing it.
		if (serverNumber>1){
			boolean downloadable = false;
			int i = 2;
			if (tmpFiles.length>0 && tmpServerCodebase.length>0){
				// probe the first file on each server until one answers
				while (downloadable==false && serverNumber>=i){
					InputStream isTmp = null;
					try {
						// URLEncoder turns spaces into '+', so they are rewritten as %20 to suit a
						// URL path.
						isTmp = openUrlStream(tmpServerCodebase[0] + URLEncoder.encode(tmpFiles[0], "UTF-8").replaceAll("\\+", "%20"),
								"download File");
						if (isTmp != null) {
							try {
								isTmp.close();
							} catch (Throwable e) {
							}
						}
						downloadable = true;
					}catch (Throwable e){
						if (newVersionFormat) {
							int l=1;
							tmpServerCodebase = null;
							String filename = config.getProperty("APP.SOURCE." + String.valueOf(1) + ".FILE");
							while (filename!=null && filename.trim().length()>0){
								String servercodebase = 
									config.getProperty("APP.SOURCE." + String.valueOf(l) + ".SERVERCODEBASE"+String.valueOf(i));
								String [] newArr = null;
								if (tmpServerCodebase == null)
									newArr = new String [1];
								else
									newArr = new String [tmpServerCodebase.length+1];
								
								if (tmpServerCodebase != null)
									System.arraycopy(tmpServerCodebase, 0, newArr, 0, tmpServerCodebase.length);
								
								newArr[newArr.length-1] = servercodebase;
								tmpServerCodebase = newArr;
								l++;
								filename = config.getProperty("APP.SOURCE." + String.valueOf(l) + ".FILE");
							}
						}else{
							tmpArr = config.getProperty(
									"APP.SOURCE.SERVERCODEBASE"+String.valueOf(i)).
									split(",");
							tmpServerCodebase = tmpArr;
						}
						i++;
					}
				}
			}
		}
		// The file list decides how many apps exist, and shorter lists fall back to defaults: "/"
		// for the local codebase, "" for the server codebase, "0" for the version, and an update
		// flag of true. Only "FALSE" in any case turns the update flag off. The local entry is
		// appended directly to baseDir, so /opt/app plus /lib gives /opt/app/lib/.
		for (int i = 0; i < tmpFiles.length; i++) {
			appNames.add(tmpFiles[i].trim());
			String localCodebase = "/";
			String serverCodebase = "";
			String versionNo = "0";
			boolean needUpdate = true;
			if (tmpLocalCodebase.length > i) {
				localCodebase = baseDir + tmpLocalCodebase[i].trim() + separator;
			}
			if (tmpServerCodebase.length > i) {
				serverCodebase = tmpServerCodebase[i].trim();
			}
			if (tmpServerVersions.length > i) {
				versionNo = tmpServerVersions[i].trim();
			}
			if (tmpUpdate.length > i) {
				needUpdate = !tmpUpdate[i].trim().equalsIgnoreCase("FALSE"); 
			}
			appObjects.put(tmpFiles[i].trim(), new AppObject(tmpFiles[i].trim(), localCodebase,
					serverCodebase, versionNo, needUpdate));
		}

		// replace LogFileHandler
		logFH = new FileHandler(baseDir + separator
				+ config.getProperty("BOOTLOADER.LOG", "AutoUpdate.log"),
				5242880, 1, true);
		// The handler keeps a single log file of up to 5242880 bytes (5 MB) and appends to it
		// across runs.
		logFH.setFormatter(new SimpleFormatter());
		logger.addHandler(logFH);
	}

	public boolean isUpdated() {
		try {
			// Scans from the last app to the first and returns true at the first outdated one; an
			// exception gives false.
			for (int i = appNames.size(); i-- > 0;) {
				AppObject appObj = (AppObject) appObjects.get(appNames.get(i));
				if (isAppOutdated(appObj)) {
					return true;
				}
			}

			return false;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Error in isUpdated()", ex);
		}
		return false;
	}
	
	private InputStream openUrlStream( String filePath, String functiondesc) throws Exception{
		InputStream is = null;
		HttpClient httpClient;
		try {
			GetMethod method = null;
			Random rand = new Random(System.currentTimeMillis());
			// random query suffix avoids cached responses
			String strUrl = filePath + "?" + rand.nextLong();
			logger.info( functiondesc +" :Check update from server:" + strUrl);

			httpClient = new HttpClient();
			httpClient.setTimeout(timeout);
			httpClient.setConnectionTimeout(timeout);

			method = new GetMethod(strUrl);
			method.setDoAuthentication(false);
			int status = httpClient.executeMethod(method);

			// Any status other than 200 becomes a bare Exception, which is logged and rethrown. On
			// success, the caller owns the body stream and must close it.
			if (status != HttpStatus.SC_OK) {
				throw new Exception();
			} else {
				logger.info(functiondesc +" :Before get whole response as input stream.....");
				is = method.getResponseBodyAsStream();
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Err to init httpClient, use url", ex);
			throw ex;
		}
		return is;
	}

	/**
	 * On the first call, tries each configured codebase in order until the versions file loads.
	 * Working on a clone leaves codebases untouched for later calls. The app's server version
	 * comes from the "<appName>.VERSION" key, and the method returns true only when the local
	 * version compares lower. When no versions are available, it returns false.
	 */
	private boolean isAppOutdated(AppObject appObj) {
		String filePath = "";
		if (downloadFailed==false && serverVersions == null) {
			ArrayList swapArr = (ArrayList) codebases.clone();
			while (serverVersions == null && swapArr.size()>0) {
				InputStream is = null;
				try {
					filePath = swapArr.remove(0) + config.getProperty("SERVER.APP.VERSION", "AppVersion.properties");
					is = openUrlStream(filePath, "isUpdate");
					serverVersions = new Properties();
					serverVersions.load(is);
				} catch (Throwable ex) {
					logger.log(Level.WARNING, "Error on isUpdated", ex);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}
			}
			if (serverVersions == null && swapArr.size()==0) {
				downloadFailed = true;
				if (showUI) {
					updateUI.popMessage(
							RS.T("Error"),
							RS.T("Err_Downlaod_File",
									filePath));
				}
			}
		}
		if (serverVersions != null) {
			appObj.setServerVersionNo(new VersionNo(serverVersions
					.getProperty(appObj.getAppName() + ".VERSION")));
			if (appObj.getLocalVersion().compareTo(appObj.getServerVersion()) < 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public String checkCriticalUpdate() {
		String criticalUpdateMessage = null;
		
		// Returns CRITICALUPDATE.MESSAGE only when the bootloader version is lower than
		// CRITICALUPDATE.VERSION. It gives null when nothing has been fetched yet, so it is
		// meaningful only after isAppOutdated has run.
		if (serverVersions != null
				&& new VersionNo(this.bootloaderVersion).compareTo(new VersionNo(
						serverVersions
								.getProperty("CRITICALUPDATE.VERSION"))) < 0) {
			criticalUpdateMessage = serverVersions
					.getProperty("CRITICALUPDATE.MESSAGE");
		}
		return criticalUpdateMessage;
	}

	public String getClassConfigPath() {
		return baseDir + separator + classConfigName;
	}
	
	private void applyFonts() {
		// Language codes other than "en", "zh_TW" and "ja" keep the English font, while "ja", for
		// example, selects japaneseFont.
		Font font = englishFont;
		if (langCode.equals("en")) {
			font = englishFont;
		} else if (langCode.equals("zh_TW")) {
			font = chineseFont;
		} else if (langCode.equals("ja")) {
			font = japaneseFont;
		}
		UIDefaults uiDefaults = UIManager.getDefaults();
		Enumeration enume = uiDefaults.keys();
		while (enume.hasMoreElements()) {
			Object key = enume.nextElement();
			uiDefaults.get(key);

			// Every look-and-feel default whose key ends in ".font" is overridden, so all Swing
			// components created later use the chosen font.
			if (key.toString().endsWith(".font"))
			{
				UIManager.put(key, font);
			}
		}
	}
	
	public void shutdown() {
		System.exit(0);
	}

	public boolean isUpdateAvailable() {
		return this.updateAvailable;
	}

	/**
	 * Booting needs no work here, because all setup happens in the two-argument constructor.
	 */
	@Override
	public void boot(String[] args) throws Exception {
	}
}
