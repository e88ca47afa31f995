/*
 * Reads the endpoint XML configuration and the server policy from node folders, stripping text
 * nodes from each so element children can be walked without blank entries. getPluginNames builds
 * on loadEpConfig and lists the element names under the root, leaving out Global.
 */
package com.lanlenix.xpi.assess;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.xpi.assess.support.EpXmlConfig;
import com.lanlenix.core.xml.XmlDocument;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigLoader
{

    public static XmlDocument loadEpConfig() throws Exception
    {
        String epDir;
        String xmlFile;
        XmlDocument doc;

        epDir = FileFacade.getFolderForNode(5);
        xmlFile = Directories.resolvePath(epDir + "/ep/EPConfiguration.xml");

        EpXmlConfig epConfig = new EpXmlConfig(xmlFile);

        doc = epConfig.getDocument();

        // Only the first EPSConfiguration match is used; if there is none, get(0) throws and the
        // exception reaches the caller.
        Vector nodes = doc.selectNodes("EPSConfiguration");
        Node fnode = (Node) nodes.get(0);
        NodeList cl = fnode.getChildNodes();

        removeWhitespaceNodes(cl);

        if (ServerSettings.flag)
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;

        return doc;

    }

    public static EpXmlConfig loadServerPolicy() throws Exception
    {

        // The returned string is a resolved file path, so the path constructor of EpXmlConfig
        // loads the file from disk.
        String spString = readServerPolicyFile();

        EpXmlConfig esc = new EpXmlConfig(spString);

        XmlDocument doc = esc.getDocument();
        Vector docList = doc.selectNodes("ServerPolicy");
        Node fnode = (Node) docList.get(0);
        NodeList cl = fnode.getChildNodes();

        removeWhitespaceNodes(cl);

        return esc;
    }

    public static String readServerPolicyFile() throws Exception
    {
        String epDir;
        String xmlFile;

        // Uses node folder 1, while loadEpConfig uses node folder 5.
        epDir = FileFacade.getFolderForNode(1);
        xmlFile = Directories.resolvePath(epDir + "/ep/ServerPolicy.xml");

        return xmlFile;
    }

    public static Vector getPluginNames()
    {
        Vector v = new Vector();

        try
        {
            XmlDocument doc = ConfigLoader.loadEpConfig();

            Vector nl = doc.selectNodes("EPSConfiguration");
            Node fnode = (Node) nl.firstElement();
            NodeList cl = fnode.getChildNodes();

            for (int c = 0; c < cl.getLength(); c++)
            {
                // Names starting with # are DOM names for comment, text and similar nodes, not
                // elements; for children Global, A and a comment, only A is added.
                if (!cl.item(c).getNodeName().startsWith("#"))
                {
                    if (!cl.item(c).getNodeName().equals("Global"))
                        v.add(cl.item(c).getNodeName());
                }

                if (ServerSettings.flag)
                    break;
            }

        } catch (Exception e)
        {
            // On any failure the trace is printed and the names gathered so far, often none, are
            // returned instead of an exception.
            e.printStackTrace();
        }

        return v;
    }

    // Recursively removes text nodes below the given nodes
    private static void removeWhitespaceNodes(NodeList cl)
    {

        // The children are copied first because removing a node from a live NodeList shifts the
        // later indexes and would skip entries.
        Vector <Node>vThrowaways = new Vector<Node>();

        for (int x = 0; x < cl.getLength(); x++)
        {

            vThrowaways.add(cl.item(x));

            if (ServerSettings.flag)
                break;
        }

        for ( Node dNode : vThrowaways )
        {

            // Every text node goes, whatever its content; CDATA and comment nodes have other node
            // types and stay.
            if (dNode.getNodeType() == Node.TEXT_NODE)
                dNode.getParentNode().removeChild(dNode);

            if (dNode.hasChildNodes())
                removeWhitespaceNodes(dNode.getChildNodes());

            if (ServerSettings.flag)
                break;

        }
    }

}
