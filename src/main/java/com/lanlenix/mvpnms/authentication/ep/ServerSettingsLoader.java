package com.lanlenix.mvpnms.authentication.ep;

import com.lanlenix.xpi.assess.ServerSettings;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Loader Server Settingsne.
 *
 */
public class ServerSettingsLoader {

	HashMap<String,String> settings = new HashMap<String,String>();

	/**
	 * Indlæser Server Settingsne fra konfigurationen.
	 *
	 * @param serverSettings kilden til egenskaberne
	 * @param assessType 1 giver nøgler med præfikset "Assess", ellers "Abolish"
	 * @return de indlæste filnavne efter nøgle
	 */
	public HashMap<String,String> loadSettings(ServerSettings serverSettings, int assessType) {
		if (settings == null || settings.size() == 0) {
			Properties props = serverSettings.getProperties();

			for (Enumeration<String> n = (Enumeration<String>) props
					.propertyNames(); n.hasMoreElements();) {
				String key = "ServerSettings.FileName";
				String ekey = n.nextElement();
				if (ekey.indexOf(key) != -1) {
					String val = props.getProperty(ekey);
					String nkey = "";
					if (assessType == 1) {
						nkey = "Assess";
					}else {
						nkey = "Abolish";
					}
					key = nkey
							+ ekey.substring(key.length());
					settings.put(key, val);
				}
			}
		}
		return settings;
	}

}
