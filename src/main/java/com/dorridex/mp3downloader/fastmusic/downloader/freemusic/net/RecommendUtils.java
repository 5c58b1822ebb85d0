/*
 * Turns an XML suggestion response into a list of strings and hands it to a RecommendListener.
 * parseXML builds a DOM, collects the data attribute of every suggestion element in document order
 * and calls onRecommendData once. If the builder cannot be created or parsing fails, the error is
 * printed and the listener is never called.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.net;

import android.content.Context;

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.RecommendListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RecommendUtils {
    public Context context;
    public RecommendListener suggestionListener;

    public RecommendUtils(Context context, RecommendListener suggestionListener) {
        this.context = context;
        this.suggestionListener = suggestionListener;
    }

    /**
     * Example: input <a><suggestion data="x"/><suggestion data="y"/></a> gives ["x", "y"], passed
     * to the listener.
     */
    public final void parseXML(String data) {
        ArrayList<String> list = new ArrayList<>();

        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations where the parser supports it, so no external entities are resolved
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // If the feature is unsupported, parsing continues with the factory's default
            // settings.
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // Without a builder, nothing is delivered to the listener.
        if (db != null) {
            try {
                doc = db.parse(new InputSource(new StringReader(data)));
            } catch (IOException | SAXException e) {
                e.printStackTrace();
            }
            // A parse failure leaves doc null, so the listener gets no call at all, not even an
            // empty list.
            if (doc != null) {
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("suggestion");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    list.add(nodeList.item(i).getAttributes().getNamedItem("data").getNodeValue());
                }
                // Reached after any successful parse, so a document with no suggestion elements
                // delivers an empty list.
                suggestionListener.onRecommendData(list);
            }
        }
    }

}
