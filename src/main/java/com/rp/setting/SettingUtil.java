/*
 * Builds SettingItem objects from an XML settings document, using the device locale to pick which
 * settings block to query. The document is parsed once, from settings.xml on external storage or
 * from the bundled raw resource when that file is absent, and cached for every later lookup.
 * Current values come from a key=value text file (menu.cfg), and resolution choices come from a
 * language text file (en.bin). Each file falls back to a raw resource when its downloaded copy is
 * missing. initLocalRawFiles sets those paths and starts the downloads, and either outcome of the
 * menu.cfg download rebuilds the id-to-value map on a background thread.
 */
package com.rp.setting;

import android.content.Context;
import android.os.Environment;

import com.aidewin.sbox4kpro.view.R;
import com.rp.download.DownloadListener;
import com.rp.download.DownloadRequest;
import com.rp.rptool.util.DownloadManager;
import com.rp.rptool.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SettingUtil {

	/**
	 * Resolved lazily by getSettingsPath, the only place it is assigned, so it always ends up as
	 * settings.xml in the external storage root.
	 */
	private String settingsPath;
	private final String settingsFileName = "settings.xml";
	/**
	 * Full path of menu.cfg. initLocalRawFiles sets it to its cfgPath argument plus the file name;
	 * otherwise getMenuPath defaults it to the external storage root.
	 */
	private String menuPath;
	/**
	 * Full path of the language file read by loadResolutionList. When it is null, empty or missing
	 * on disk, the bundled R.raw.en resource is read instead.
	 */
	private String langPath;
	private String langUrl;
	private String cfgUrl;
	private final String menuFileName = "menu.cfg";
	private final String langFileName = "en.bin";
	/**
	 * loadResolutionList searches for a line equal to this text as a whole, not for a line that
	 * merely contains it.
	 */
	private final String videoResolutionLabel = "Video Resolution";
	private final String photoResolutionLabel = "Photo Resolution";
	/**
	 * -1 means not yet resolved. getLanguageIndex sets it once and caches it, so a later locale
	 * change is not picked up by this instance.
	 */
	private int languageIndex = -1;
	/**
	 * Maps each set id to the integer read for it from menu.cfg. It stays null until setValue or
	 * loadValuesAsync assigns it.
	 */
	private Map<String, Integer> values;

	/**
	 * Parsed settings document cached by loadDocument. It stays null after a parse failure, so the
	 * next lookup tries the parse again.
	 */
	Document document;
	
	private static SettingUtil instance;
	/**
	 * Created on the first call and returned on every later call. The constructor is public, so a
	 * separately constructed instance keeps its own cache and state.
	 */
	public static SettingUtil getInstance() {
	    if (instance == null) {
		    instance = new SettingUtil();
	    }
	    return instance;
	}
	public SettingUtil() {
	}
	
	public String getLangPath() {
		return langPath;
	}
	public void setLangPath(String langPath) {
		this.langPath = langPath;
	}
	public String getLangUrl() {
		return langUrl;
	}
	public void setLangUrl(String langUrl) {
		this.langUrl = langUrl;
	}
	
	/**
	 * Falls back to menu.cfg in the external storage root when no path has been set, and stores
	 * the result so later calls return the same path.
	 */
	public String getMenuPath() {
		if (menuPath == null || "".equals(menuPath)) {
			menuPath = Environment.getExternalStorageDirectory() + File.separator + menuFileName;
		}
		return menuPath;
	}
	public void setMenuPath(String menuPath) {
		this.menuPath = menuPath;
	}
	
	/**
	 * Falls back to the built-in device URL when no URL has been set, or when initLocalRawFiles
	 * was given null or an empty string.
	 */
	public String getCfgUrl() {
		if (cfgUrl == null || "".equals(cfgUrl)) {
			cfgUrl = "http://192.168.100.1/data/menu.cfg";
		}
		return cfgUrl;
	}
	public void setCfgUrl(String url) {
		this.cfgUrl = url;
	}
	
	public String getSettingsPath() {
		if (settingsPath == null || "".equals(settingsPath)) {
			settingsPath = Environment.getExternalStorageDirectory() + File.separator + settingsFileName;
		}
		return settingsPath;
	}
	
	/**
	 * Opens path when it names an existing file, otherwise the raw resource rawId. A file that
	 * exists but cannot be opened also falls through to the raw resource.
	 */
	private InputStream openStream(Context context, String path, int rawId) {
		if (path!=null && !"".equals(path)) {
			File file = new File(path);
			if (file.exists()) {
				InputStream in = null;
				try {
					in = new BufferedInputStream(
							new FileInputStream(file));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				if (in != null) return in;
			}
		}
		return context.getResources().openRawResource(rawId);
	}
	
	private List<String> loadResolutionList(Context context, String idName) {
		List<String> resolutions = null;
		try {
			InputStream in = openStream(context, getLangPath(), R.raw.en);
			
			BufferedReader br =  new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str;
			List<String> list = new ArrayList<String>();
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();
			
			int resolutionIndex = -1;
			if (idName.equals("video_resolution")) {
				resolutionIndex = list.lastIndexOf(videoResolutionLabel);
			}
			else if (idName.equals("photo_resolution")) {
				resolutionIndex = list.lastIndexOf(photoResolutionLabel);
			}
			// A label found at index 0 counts as not found, the same as lastIndexOf returning -1,
			// so resolutions is returned as null.
			if (resolutionIndex > 0) {
				resolutions = new ArrayList<String>();
				// The upper bound calls readCurrentValue on every loop test, so menu.cfg is
				// reopened and scanned once per pass.
				for (int i=resolutionIndex+1; i<=readCurrentValue(context, idName)+resolutionIndex; i++) {
					resolutions.add(list.get(i));
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resolutions;
	}
	
	/**
	 * values is replaced from a background thread while it holds the instance lock, so setValue and
	 * getStoredValue wait for the load, and readers see the old map or null until it starts.
	 */
	private void loadValuesAsync(final Context context) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized (SettingUtil.this) {
					values = loadValueMap(context);
				}
			}
		}).start();
	}
	
	/**
	 * Synchronized so concurrent callers, including the loader thread, share one parse and one
	 * cached document.
	 */
	private synchronized Document loadDocument (Context context) {
		if (document!=null) return document;
		File file = null;
		if (getSettingsPath()!=null && !getSettingsPath().equals("")) {
			file = new File(getSettingsPath());
		}
		SAXReader reader = new SAXReader();
		try {
			// the settings file may come from external storage, so external entities are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			// settings.xml file existed or not
			if (file!=null && file.exists()) {
				// read from settings.xml
				Logger.log(0, "RPSettingUtil", "RPTest getDocument()  ----- use dl file");
				document = reader.read(file);
			}
			else {
				// read default raw file
				Logger.log(0, "RPSettingUtil", "RPTest getDocument()  ----- use raw file");
				Logger.log(0, "RPSettingUtil", "RPTest getDocument()  ----- null: " + (file==null) + " exist:" + file.exists());
				document = reader.read(context.getResources().openRawResource(R.raw.settings));
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		if (document != null) {
			Logger.log(0, "RPSettingUtil", "name==" + document.getName() + "path==" + document.getPath());
		}
		return document;
	}
	
	/**
	 * Maps the locale to the key stored in language_android attributes. Chinese becomes zhCN for
	 * country CN and zhHK for any other country, so zh_TW gives zhHK; other locales use the bare
	 * language code. The matched element's text is parsed as the index of the settings block to
	 * query, and with no match the index is 2.
	 */
	public int getLanguageIndex(Context context) {
		if (languageIndex==-1) {
			Locale locale = context.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			String country = locale.getCountry();
			
			if (language.equals("zh")) {
				language += !country.equals("CN") ? "HK" : country;
			}
			
			// The element text must parse as an int, or parseInt throws.
			List<?> languageList = loadDocument(context).selectNodes("/device/languages/language[@language_android='" + language + "']");
			if (languageList.size()>0) {
				Element languageElement = (Element) languageList.get(0);
				Logger.log(0, "RPSettingUtil", "language = " + language + " value = " + languageElement.getStringValue());
				languageIndex = Integer.parseInt(languageElement.getStringValue());
			}
			else {
				languageIndex = 2;
			}
		}
		
		return languageIndex;
	}
	
	/**
	 * Finds the set by its index attributes within the group, inside the settings block for the
	 * current language. Only the first match is used.
	 */
	public SettingItem getItemByIndex(Context context, int gid, int cid) {
		if (loadDocument(context)==null) return null;
		
		List<?> list = loadDocument(context).selectNodes("/device/settings[@index='" + getLanguageIndex(context) + "']/group[@index='" + gid + "']/set[@index='" + cid + "']");
		// An empty result, whether from a missing language block, group or set, is logged at level
		// 3 and returns null.
		if (list.size()<=0) {
			Logger.log(3, "RPSettingUtil", "gid:" + gid + " cid:" + cid + " list size <= 0");
			return null;
		}
		Element e = (Element) list.get(0);
		SettingItem item;

		String idName = e.attributeValue("id"); 
		String name = e.attributeValue("name"); 
		String cmdSendTar = e.attributeValue("cmd_send");
		// Command codes are stored as hex text, so cmd_send="1A" becomes 26. A missing or empty
		// attribute yields 0.
		long cmdSend = (cmdSendTar!=null && !cmdSendTar.equals(""))? Long.parseLong(cmdSendTar,16) : 0;
		String cmdRespTar = e.attributeValue("cmd_resp");
		long cmdResp = (cmdRespTar!=null && !cmdRespTar.equals(""))? Long.parseLong(cmdRespTar,16) : 0;
		String uiType = e.attributeValue("ui_type"); 
		
		// Collects the text of each value child in document order. With no value children the list
		// stays null.
		List<?> valueList = e.selectNodes("value");
		int valueLen = valueList.size();
		List<String> values = null;
		if (valueLen > 0) {
			values = new ArrayList<String>();
			for (int i=0; i<valueLen; i++) {
				Element v = (Element) valueList.get(i);
				values.add(v.getStringValue());
				Logger.log(0, "RPSettingUtil", "value[" + i + "] " + v.getStringValue());
			}
		}
		
		// Resolution items ignore their XML value children and take their list from the language
		// file, which may be null.
		if (idName.equals("video_resolution") || idName.equals("photo_resolution")) {
			values = loadResolutionList(context, idName);
		}

		item = new SettingItem(idName, name, cmdSend, cmdResp, uiType, values);
		Logger.log(0, "RPSettingUtil", "item = " + item);
		return item;
	}
	
	public SettingItem getItemByCmdSend(Context context, long cmdSendTar) {
		if (loadDocument(context)==null) return null;
		
		// The attribute must hold the exact uppercase form without leading zeros. For example, 26
		// is searched as 1A, so 01A or 1a would not match.
		String hexStr = Long.toHexString(cmdSendTar).toUpperCase();
		Logger.log(0, "RPSettingUtil", "hex Str = " + hexStr);
		List<?> list = loadDocument(context).selectNodes("/device/settings[@index='" + getLanguageIndex(context) + "']/group/set[@cmd_send='" + hexStr + "']");
		
		if (list.size()<=0) {
			Logger.log(3, "RPSettingUtil", "cmd_sendTar:" + cmdSendTar + " list size <= 0");
			return null;
		}
		Element e = (Element) list.get(0);
		SettingItem item;

		String idName = e.attributeValue("id"); 
		String name = e.attributeValue("name"); 
		// Unlike getItemByIndex, both cmd_send and cmd_resp are parsed directly here, so each must
		// be present and valid hex or parseLong throws.
		long cmdSend = Long.parseLong(e.attributeValue("cmd_send"),16);
		long cmdResp = Long.parseLong(e.attributeValue("cmd_resp"),16);
		String uiType = e.attributeValue("ui_type"); 
		
		List<?> valueList = e.selectNodes("value");
		int valueLen = valueList.size();
		List<String> values = null;
		if (valueLen > 0) {
			values = new ArrayList<String>();
			for (int i=0; i<valueLen; i++) {
				Element v = (Element) valueList.get(i);
				values.add(v.getStringValue());
				Logger.log(0, "RPSettingUtil", "value[" + i + "] " + v.getStringValue());
			}
		}
		
		if (idName.equals("video_resolution") || idName.equals("photo_resolution")) {
			values = loadResolutionList(context, idName);
		}

		item = new SettingItem(idName, name, cmdSend, cmdResp, uiType, values);
		Logger.log(0, "RPSettingUtil", "item = " + item);
		return item;
	}
	
	public SettingItem getItemByCmdResp(Context context, long cmdRespTar) {
		if (loadDocument(context)==null) return null;
		
		// Follows the same hex matching rule as getItemByCmdSend, applied to cmd_resp.
		String hexStr = Long.toHexString(cmdRespTar).toUpperCase();
		Logger.log(0, "RPSettingUtil", "hex Str = " + hexStr);
		List<?> list = loadDocument(context).selectNodes("/device/settings[@index='" + getLanguageIndex(context) + "']/group/set[@cmd_resp='" + hexStr + "']");
		
		if (list.size()<=0) {
			Logger.log(3, "RPSettingUtil", "cmd_respTar:" + cmdRespTar + " list size <= 0");
			return null;
		}
		Element e = (Element) list.get(0);
		SettingItem item;
		
		String idName = e.attributeValue("id"); 
		String name = e.attributeValue("name"); 
		long cmdSend = Long.parseLong(e.attributeValue("cmd_send"),16);
		long cmdResp = Long.parseLong(e.attributeValue("cmd_resp"),16);
		String uiType = e.attributeValue("ui_type"); 
		
		List<?> valueList = e.selectNodes("value");
		int valueLen = valueList.size();
		List<String> values = null;
		if (valueLen > 0) {
			values = new ArrayList<String>();
			for (int i=0; i<valueLen; i++) {
				Element v = (Element) valueList.get(i);
				values.add(v.getStringValue());
				Logger.log(0, "RPSettingUtil", "value[" + i + "] " + v.getStringValue());
			}
		}
		
		if (idName.equals("video_resolution") || idName.equals("photo_resolution")) {
			values = loadResolutionList(context, idName);
		}
		
		item = new SettingItem(idName, name, cmdSend, cmdResp, uiType, values);
		Logger.log(0, "RPSettingUtil", "item = " + item);
		return item;
	}
	
	public SettingItem getItemById(Context context, String idTar) {
		if (loadDocument(context)==null) return null;
		
		// idTar is placed into the XPath unchanged, so it must not contain a single quote.
		List<?> list = loadDocument(context).selectNodes("/device/settings[@index='" + getLanguageIndex(context) + "']/group/set[@id='" + idTar + "']");
		
		if (list.size()<=0) {
			Logger.log(3, "RPSettingUtil", "idName:" + idTar + " list size <= 0");
			return null;
		}
		Element e = (Element) list.get(0);
		SettingItem item;
		
		String idName = e.attributeValue("id"); 
		String name = e.attributeValue("name"); 
		String cmdSendTar = e.attributeValue("cmd_send");
		long cmdSend = (cmdSendTar!=null && !cmdSendTar.equals(""))? Long.parseLong(cmdSendTar,16) : 0;
		String cmdRespTar = e.attributeValue("cmd_resp");
		long cmdResp = (cmdRespTar!=null && !cmdRespTar.equals(""))? Long.parseLong(cmdRespTar,16) : 0;
		String uiType = e.attributeValue("ui_type"); 
		
		List<?> valueList = e.selectNodes("value");
		int valueLen = valueList.size();
		List<String> values = null;
		if (valueLen > 0) {
			values = new ArrayList<String>();
			for (int i=0; i<valueLen; i++) {
				Element v = (Element) valueList.get(i);
				values.add(v.getStringValue());
				Logger.log(0, "RPSettingUtil", "value[" + i + "] " + v.getStringValue());
			}
		}
		
		if (idName.equals("video_resolution") || idName.equals("photo_resolution")) {
			values = loadResolutionList(context, idName);
		}
		
		item = new SettingItem(idName, name, cmdSend, cmdResp, uiType, values);
		Logger.log(0, "RPSettingUtil", "item = " + item);
		return item;
	}
	
	public List<String> getGroupNames(Context context) {
		if (loadDocument(context) == null) {
			Logger.log(0, "RPSettingUtil", "document == null");
			return null;
		}
		
		// Group titles are the text of the value children of group_type, returned in document
		// order.
		String xpath = "/device/settings[@index='" + getLanguageIndex(context) + "']/group_type/value";
		Logger.log(0, "RPSettingUtil", "xpath = " + xpath);
		List<?> list = loadDocument(context).selectNodes(xpath);
		Logger.log(0, "RPSettingUtil", "group names length = " + list.size());
		
		if (list!=null && list.size()>0) {
			List<String> nameList = new ArrayList<String>();
			for (int i=0; i<list.size(); i++) {
				Element e = (Element) list.get(i);
				nameList.add(e.getStringValue());
				Logger.log(0, "RPSettingUtil", "group names " + i + " = " + e.getStringValue());
			}
			return nameList;
		}
		
		Logger.log(0, "RPSettingUtil", "group names length <= 0");
		return null;
	}
	
	/**
	 * Returns one list of set names per group. The outer position follows the order of groups in
	 * the document and the inner position the order of sets, not their index attributes. Returns
	 * null when the document or the groups are missing.
	 */
	public List<List<String>> getSetNames(Context context) {
		if (loadDocument(context) == null) return null;
		
		List<?> groups = loadDocument(context).selectNodes("/device/settings[@index='" + getLanguageIndex(context) + "']/group");
		Logger.log(0, "RPSettingUtil", "group length = " + groups.size());
		
		List<List<String>> names = new ArrayList<List<String>>();
		if (groups != null && groups.size() > 0) {
			for (int gIndex = 0; gIndex < groups.size(); gIndex++) {
				Node g = (Node) groups.get(gIndex);
				List<?> sets = g.selectNodes("set");
				Logger.log(0, "RPSettingUtil", "sets length = " + sets.size());
				
				List<String> setNames = new ArrayList<String>();
				for (int sIndex = 0; sIndex < sets.size(); sIndex++) {
					Element e = (Element) sets.get(sIndex);
					setNames.add(e.attributeValue("name"));
				}
				names.add(setNames);
			}
		}
		else
			return null;
		
		return names;
	}
	
	/**
	 * 1.根据请求数据，获取对应cfg服务器或本地的下载路径
	 * 2.下载menu.cfg,en.bin文件
	 * @param context
	 * @param langUrl
	 * @param cfgUrl
	 * @param cfgPath
	 * @param langPath
	 */
	public void initLocalRawFiles(final Context context, final String langUrl, final String cfgUrl, final String cfgPath, final String langPath) {
		// The paths are set before the downloads start, so later reads look at the download
		// locations. Until the files exist there, openStream keeps using the raw resources.
		setLangPath(langPath + File.separator + langFileName);
		setLangUrl(langUrl);
		setMenuPath(cfgPath + File.separator + menuFileName);
		setCfgUrl(cfgUrl);
		
		DownloadRequest cfgDown = new DownloadRequest(menuFileName, getCfgUrl(), cfgPath);
		DownloadRequest langDown = new DownloadRequest(langFileName, getLangUrl(), langPath);
		Logger.log(0, "RPSettingUtil", "cfgFile -- " + cfgDown);
		Logger.log(0, "RPSettingUtil", "langFile -- " + langDown);
		
		// The listener is installed on the shared DownloadManager before the requests are queued,
		// so it is in place when either request completes. Only a menu.cfg outcome triggers a
		// reload; an en.bin outcome is only logged.
		DownloadManager.getInstance().setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadFail(String name) {
				Logger.log(0, "RPSettingUtil", "initLocalRawFiles download fail --- " + name);
				// A failed menu.cfg download also reloads the values, which are then read from the
				// existing file or the raw resource.
				if (name.equals(menuFileName)) {
					loadValuesAsync(context);
				}
			}
			
			@Override
			public void onDownloadSuccess(String name) {
				Logger.log(0, "RPSettingUtil", "initLocalRawFiles download success --- " + name);
				/* 判断是否下载的是menu.cfg */
				if (name.equals(menuFileName)) {
					loadValuesAsync(context);
				}
			}
		});
		
		DownloadManager.getInstance().addRequest(cfgDown);
		DownloadManager.getInstance().addRequest(langDown);
	}
	
	/**
	 * Finds the first line of menu.cfg that contains target anywhere in it, so a shorter id can
	 * match a longer key. A line such as key = 3 returns 3. If the line has no text after an
	 * equals sign, the value after the equals sign on the next line is used instead. Returns -1
	 * when nothing matches, when the value is empty, or when the settings document failed to load.
	 */
	public int readMenuValue (Context context, String target) {
		if (loadDocument(context)==null) return -1;
		
		InputStream in = null;
		String line = null, valueStr = null;
		
		try {
			in = openStream(context, getMenuPath(), R.raw.menu);
			
			BufferedReader br =  new BufferedReader(new InputStreamReader(in, "UTF-8"));
			while ((line = br.readLine()) != null) {
				if (line.contains(target)) {
					Logger.log(0, "RPSettingUtil", "target line ---- " + line + " target = " + target);
					// split drops trailing empty strings, so both a line with no equals sign and a
					// line ending in one, such as key=, take this branch.
					if (line.split("=").length < 2) {
						Logger.log(0, "RPSettingUtil", "-------- 不存在等号 --------");
						String nxtline = br.readLine();
						Logger.log(0, "RPSettingUtil", "-------- 不存在等号 --------下一行为：" + nxtline);
						// The next line must exist and have text after an equals sign; otherwise
						// an unchecked exception is thrown here instead of -1 being returned.
						valueStr = nxtline.split("=")[1].trim();
						Logger.log(0, "RPSettingUtil", "-------- nxt line valueStr " + valueStr);
					}
					else {
						valueStr = line.split("=")[1].trim();
						Logger.log(0, "RPSettingUtil", "-------- valueStr " + valueStr);						
					}
					break;
				}
			}			
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (valueStr == null || "".equals(valueStr)) return -1;
		
		// A non-numeric value makes parseInt throw NumberFormatException to the caller.
		return Integer.parseInt(valueStr);
	}
	
	/**
	 * Expects a block layout: a line containing target with no value, then a line whose key is
	 * current, then a further line whose text after the equals sign is returned. A target line
	 * that carries its own value yields -1, as does a target that matches no line.
	 */
	public int readCurrentValue (Context context, String target) {
		if (loadDocument(context)==null) return -1;
		
		InputStream in = null;
		String line = null, valueStr = null;
		
		try {
			in = openStream(context, getMenuPath(), R.raw.menu);
			
			BufferedReader br =  new BufferedReader(new InputStreamReader(in, "UTF-8"));
			while ((line = br.readLine()) != null) {
				if (line.contains(target)) {
					Logger.log(0, "RPSettingUtil", "target line ---- " + line + " target = " + target);
					if (line.split("=").length < 2) {
						Logger.log(0, "RPSettingUtil", "-------- 不存在等号 --------");
						String nxtline = br.readLine();
						Logger.log(0, "RPSettingUtil", "-------- 不存在等号 --------下一行为：" + nxtline);
						// Only the trimmed key before the equals sign is compared, so current = 5
						// also qualifies.
						if (nxtline.split("=")[0].trim().equals("current")) {
							valueStr = br.readLine().split("=")[1].trim();
						}
						Logger.log(0, "RPSettingUtil", "-------- nxt line valueStr " + valueStr);
					}
					break;
				}
			}			
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (valueStr == null || "".equals(valueStr)) return -1;
		
		return Integer.parseInt(valueStr);
	}
	
	/**
	 * Returns 0 both when the map is not loaded yet and when idTar has no entry, so callers cannot
	 * tell those cases from a stored 0.
	 */
	public synchronized int getStoredValue(String idTar) {
	    if (values == null) return 0; 
	    
        if (!values.containsKey(idTar)) return 0;   
       
        return values.get(idTar).intValue();
	}
	
	/**
	 * Creates the map on first use. A later loadValuesAsync run replaces the whole map, including
	 * any entries set here.
	 */
	public synchronized void setValue(String target, int value) {
		if (values == null) values = new HashMap<String, Integer>();
		values.put(target, value);
	}
	
	/**
	 * Maps each set id in the current language's groups to readMenuValue of that id, which reopens
	 * menu.cfg once per id. Ids absent from menu.cfg map to -1. Returns null when the document did
	 * not load or has no groups.
	 */
	public Map<String, Integer> loadValueMap(Context context) {
		if (loadDocument(context) == null) return null;
		
		List<?> groups = loadDocument(context).selectNodes("/device/settings[@index='" + getLanguageIndex(context) + "']/group");
		Logger.log(0, "RPSettingUtil", "group length = " + groups.size());
		
		Map<String, Integer> value = null;
		if (groups != null && groups.size() > 0) {
			value = new HashMap<String, Integer>();
			for (int gIndex = 0; gIndex < groups.size(); gIndex++) {
				Node g = (Node) groups.get(gIndex);
				List<?> sets = g.selectNodes("set");
				Logger.log(0, "RPSettingUtil", "sets length = " + sets.size());
				
				for (int sIndex = 0; sIndex < sets.size(); sIndex++) {
					Element e = (Element) sets.get(sIndex);
					String idname = e.attributeValue("id");
					value.put(idname, readMenuValue(context, idname));
				}
			}
			Logger.log(0, "RPSettingUtil", "end group length = " + groups.size());
		}
		return value;
	}
	
}
