package com.lanlenix.xpi.plugin;

import com.lanlenix.core.xml.XmlDocument;
import com.lanlenix.xpi.assess.ServerSettings;
import com.lanlenix.xpi.assess.support.XmlConfig;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Builds the server policy a client is scanned with: a copy of the given policy to which the
 * requirements of every plugin's own policy (the elements under its ServerPolicy.Policy other than
 * General) are added. The given policy is left as it is.
 */
public class PolicyUpdater
{
    /**
     * Only one instance is ever created. Each getInstance call replaces its settings, so every
     * holder uses the settings of the most recent caller.
     */
    private static PolicyUpdater instance = null;

    private ServerSettings settings;

    private PolicyUpdater()
    {
    }

    public static synchronized PolicyUpdater getInstance(ServerSettings settings)
    {
        if (instance == null)
            instance = new PolicyUpdater();
        instance.settings = settings;
        return instance;
    }

    /**
     * @return the policy for this session, or null when the given one has no ServerPolicy.Policy
     */
    public XmlConfig updatePolicy(XmlConfig policy) throws Exception
    {
        // This is a deep copy of the whole DOM, so the plugin sections appended below never reach
        // the given policy.
        XmlDocument copy = new XmlDocument((Document) policy.getDocument().getDocument().cloneNode(true));
        Vector targets = copy.selectNodes("ServerPolicy.Policy");
        if (targets.isEmpty())
            return null;
        Node target = (Node) targets.get(0);

        Vector plugins = PluginManager.getInstance(settings).findPlugins("*");
        for (int i = 0; i < plugins.size(); i++)
        {
            XmlConfig own = ((Plugin) plugins.get(i)).getPolicy();
            // A plugin whose policy is the very object being updated is skipped, because its
            // sections are already in the copy.
            if (own == null || own == policy)
                continue;
            Vector sections = own.getDocument().selectNodes("ServerPolicy.Policy");
            for (int s = 0; s < sections.size(); s++)
            {
                for (Node n = ((Node) sections.get(s)).getFirstChild(); n != null; n = n.getNextSibling())
                {
                    // Only element children are copied. Text and comments between them are left
                    // out, and the General section stays the given policy's own.
                    if (n.getNodeType() == Node.ELEMENT_NODE && !"General".equals(n.getNodeName()))
                        target.appendChild(copy.getDocument().importNode(n, true));
                }
            }
        }
        return new XmlConfig(copy, null);
    }
}
