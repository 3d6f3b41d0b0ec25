package com.talredex.Straxis.Config.Parser;

import android.os.Parcelable;
import android.util.Log;

import com.talredex.Straxis.ActivityPicker;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Parser.BaseParser;
import com.talredex.Straxis.Config.Model.Buttons;
import com.talredex.Straxis.Config.Model.Config;
import com.talredex.Straxis.Config.Model.Module;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that builds one Config from the configuration feed; the fields below hold the module
 * or button currently open, so modules and buttons are assumed not to nest inside each other.
 */
public class ConfigFeedParser extends BaseParser {

	private static final String TAG = "ConfigFeedParser";
	
	private Config config;

	private Module module;

	private Buttons button;

	/**
	 * Collects text across characters() calls; endElement reads it and then clears it, so text
	 * between tags accumulates until the next end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();

	// boolean indicators used to identify the corresponding XML block.
	private boolean isInModules = false;

	private boolean isInButtons = false;
	
	private boolean isInPush; // indicates that we're parsing the push notifications section

	
	/**
	 * Flag to indicate whether the Chant module is available
	 */
	private boolean isChantAvailable;

	
	/** 
	 * Callback method invoked when a new XML element created.
	 * Identify the type of XML block and instantiates an object to the
	 * corresponding parsed data model class.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Any failure here, such as a missing or non-numeric "id" attribute, is logged and the
		// element is skipped, so parsing continues with a partly filled object.
		try {

			if (localName.equalsIgnoreCase("CONFIG")) {
				config = new Config();
			} else if (localName.equalsIgnoreCase("MODULE")) {
				isInModules = true;
				module = new Module();
				// Integer.parseInt throws on a missing or non-numeric id; the catch below leaves
				// this module without its enabled flag set.
				module.setId(Integer.parseInt(attributes.getValue("id")));
				// Only the exact value "1" enables a module; any other value disables it, and a
				// missing attribute throws.
				module.setEnabled(attributes.getValue("enabled").equals("1")?true:false);
				
				// only do the ActivityPicker check if the feed has this module enabled
				if ( module.isEnabled() )
					module.setEnabled(ActivityPicker.isModuleAccessible(module.getId()));
			} else if (localName.equalsIgnoreCase("BUTTON")) {
				isInButtons = true;
				button = new Buttons();
				button.setId(attributes.getValue("id"));
			} else if (localName.equalsIgnoreCase("PUSH")) {
				isInPush = true;
			} else if (localName.equalsIgnoreCase("FLOWSORT")){
				// FLOWSORT is nested inside of Module; its optional "default"
				// attribute marks the current module as the default in the flow.
				if (attributes.getValue("default") != null )
				{
					// Uses the module opened by the last MODULE tag; a FLOWSORT outside any module
					// hits a null module and is logged by the catch.
					module.setDefaultInFlow(attributes.getValue("default").equals("1"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception at Start Element", e);
		}

	}

	@Override
	/**
	 * Callback method invoked when a XML block is ended. Identified XML block
	 * and assign the nodeData to the corresponding variable.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			// Trimmed text of the element that just closed; the buffer is cleared after each end
			// tag, so each value holds only its own element's text.
			String value = nodeData.toString().trim();
			if (isInModules) {
				// Child tags are matched only while a module is open, so MODNAME or DISPLAY
				// outside a MODULE fall through to the config-level checks.
				if (localName.equalsIgnoreCase("MODNAME")) {
					module.setModuleName(value);
				} else if (localName.equalsIgnoreCase("DISPLAY")) {
					module.setDisplayName(value);
				} else if (localName.equalsIgnoreCase("SECURITY")) {
					module.setSecurity(value);
				} else if (localName.equalsIgnoreCase("FLOWSORT")) {
					module.setFlowSort(Integer.parseInt(value));
				} else if (localName.equalsIgnoreCase("LISTSORT")) {
					module.setListSort(Integer.parseInt(value));
				} else if (localName.equalsIgnoreCase("FEEDURL")) {
					module.setFeedURL(value);
				} else if (localName.equals("MODULE")) {
					config.insertModules(module);
					isInModules = false;
				}

			} else if (isInButtons) {
				if (localName.equalsIgnoreCase("TEXT")) {
					button.setText(value);
				} else if (localName.equalsIgnoreCase("BUTTON")) {
					config.insertButtons(button);
					isInButtons = false;
				}

			} else { 				
				 // Reached only outside modules and buttons, so a module's own child tags never
				 // overwrite app-level fields.
				 if (localName.equalsIgnoreCase("APPNAME")) {
					config.setAppName(value);
				} else if (localName.equalsIgnoreCase("INSTANCEID")) {
					config.setInstanceID(value);
				} else if (localName.equalsIgnoreCase("CHANTMEDIA")) {
					config.setChantMedia(value);
				} else if (isInPush){
					if(localName.equals("C2DMSENDEREMAIL"))
						config.setPushMailId(value);
					else if(localName.equals("ENABLED"))
						config.setPushEnabled(value.equalsIgnoreCase("true"));
					else if (localName.equals("PUSH"))
						isInPush = false;

				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception at End Element", e);
		} finally {
			// Cleared even after an exception, so stale text never leaks into the next
			// element's value.
			nodeData.setLength(0);
		}
	}

	/**
	 * Callback method invoked when feed parsing has completed
	 */
	public void endDocument() throws SAXException
	{
		// at the end of the doc, if the application is accessible and the 
		// Chant module is available, then add it to the Modules list.
		if (ApplicationController.isAccessible && isChantAvailable)
		{
			Module chantModule = new Module();
			chantModule.setDisplayName("Chant");
			chantModule.setId(6222);
			// Uses the last module parsed, so the Chant entry sorts one after it, e.g. listSort 7
			// gives 8; if no MODULE was parsed, module is null and this throws.
			chantModule.setListSort(module.getListSort() + 1); // puts it after the last module in the list
			chantModule.setFlowSort(module.getFlowSort() + 1);
			chantModule.setModuleName("CHANT");
			chantModule.setEnabled(true);
			config.insertModules(chantModule);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :raised in characters()..."
					+ e.toString());
		}

	}

	public Config getParsedData() {
		return this.config;
	}

	@Override
	public Parcelable.Creator getModelCreator() {
		return Config.CREATOR;
	}

	@Override
	public Parcelable getModelData() {
		return config;
	}

	@Override
	public List<? extends Parcelable> getModelList() {
		return null;
	}

	@Override
	public ParcelType getParcelType() {
		return ParcelType.TYPE_PARCELABLE;
	}

	@Override
	public boolean isToCache() {
		return true;
	}

	@Override
	public String getCacheFileName() {
		return "config";
	}

	@Override
	public void setModelData(Parcelable cachedData) {
		this.config = (Config)cachedData;
	}
	
	/**
	 * isChantAvailable decides whether endDocument appends the extra Chant module; the no-argument
	 * constructor leaves it false.
	 */
	public ConfigFeedParser(boolean isChantAvailable){
		
		super();
		
		this.isChantAvailable = isChantAvailable;
	}
	
	public ConfigFeedParser()
	{
		super();
	}
}
