/*
 * SAX handler that turns repeated "redact" records into a list of string maps on one
 * ExtendInfoBean. Opening a redact starts a fresh map. The child elements gameId, note, link,
 * gameSelect, title and url store their text under those keys, and closing the redact appends the
 * map to the bean's list. Response code and message go on the bean itself, and the buffer is
 * emptied after every element.
 */
package com.velteren.common.util.xml;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.ExtendInfoBean;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ExtendListParser extends BaseHandler
{
    private HashMap<String, String> map;
    
    public ExtendListParser()
    {
        // Field initializers run before the constructor body, so the bean already exists here and
        // its list is prepared before any addList.
        extendInfoBean.createList();
    }
    
    private ExtendInfoBean extendInfoBean = new ExtendInfoBean();
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        // Matched on qName, whereas endElement tests localName.
        if (qName.equalsIgnoreCase("redact"))
        {
            map = new HashMap<String, String>();
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        super.endElement(uri, localName, name);
        
        if (localName.equalsIgnoreCase(BaseBean.RESPCODE))
        {
            extendInfoBean.setRespCode(builder.toString());
        }
        else if (localName.equalsIgnoreCase(BaseBean.RESPMESG))
        {
            extendInfoBean.setRespMesg(builder.toString());
        }
        else if (localName.equalsIgnoreCase("gameId"))
        {
            map.put("gameId", builder.toString());
        }      
        else if (localName.equalsIgnoreCase("note"))
        {
            map.put("note", builder.toString());
            
        }
        else if (localName.equalsIgnoreCase("link"))
        {
            map.put("link", builder.toString());
        }
        else if (localName.equalsIgnoreCase("gameSelect"))
        {
            map.put("gameSelect", builder.toString());
        }else if (localName.equalsIgnoreCase("title"))
        {
            map.put("title", builder.toString());
        }else if (localName.equalsIgnoreCase("url"))
        {
            map.put("url", builder.toString());
        }
        else if (localName.equalsIgnoreCase("redact"))
        {
            // A new map is created at the next redact, so maps already added are not changed by
            // later records.
            extendInfoBean.addList(map);
        }
        builder.setLength(0);
    }
    
    /**
     * Overridden because this class never assigns the base bean field.
     */
    @Override
    public BaseBean getDataBean()
    {
        return extendInfoBean;
    }
    
}
