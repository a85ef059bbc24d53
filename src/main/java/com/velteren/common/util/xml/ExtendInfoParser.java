/*
 * SAX handler that fills a single ExtendInfoBean from a flat response. When an element closes, its
 * name, matched ignoring case, picks the setter that receives the buffered text, and unmatched
 * names are ignored. After every element the bean is published through the base bean field and the
 * buffer is emptied, so each value holds only the text read since the previous closing tag.
 */
package com.velteren.common.util.xml;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.ExtendInfoBean;

import org.xml.sax.SAXException;

public class ExtendInfoParser extends BaseHandler
{
    ExtendInfoBean extendInfoBean = new ExtendInfoBean();
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
    {

        // From the second closing element on, bean points at extendInfoBean, so the base class
        // also writes respCode and respMesg into it, using the same text as the branches below.
        super.endElement(uri, localName, name);

        if (extendInfoBean != null)
        {
            if (localName.equalsIgnoreCase(BaseBean.RESPCODE))
            {
                extendInfoBean.setRespCode(builder.toString());
            } else if (localName.equalsIgnoreCase(BaseBean.RESPMESG))
            {
                extendInfoBean.setRespMesg(builder.toString());
            }else if(localName.equalsIgnoreCase("isShow")){
            extendInfoBean.setIsShow(builder.toString());
            }else if(localName.equalsIgnoreCase("url")){
                extendInfoBean.setUrl(builder.toString());
            }else if(localName.equalsIgnoreCase("btn2Txt")){
                extendInfoBean.setBtn2Txt(builder.toString());
              }else if(localName.equalsIgnoreCase("btn3Txt")){
                  extendInfoBean.setBtn3Txt(builder.toString());
              }else if(localName.equalsIgnoreCase("btn4Txt")){
                  extendInfoBean.setBtn4Txt(builder.toString());
                }else if(localName.equalsIgnoreCase("title")){
                    System.out.println("ExtendInfoBean.TITLE"+builder.toString());
                    extendInfoBean.setTitle(builder.toString());
                }else if(localName.equalsIgnoreCase("requestUrl")){
                    extendInfoBean.setRequestUrl(builder.toString());
                }else if(localName.equalsIgnoreCase("hdInfo")||localName.equals("chargeNote")){
                    extendInfoBean.setHdInfo(builder.toString());
                }else if(localName.equalsIgnoreCase("txtOne")){
                    // txtOne and txtTwo feed the update push title and content.
                    extendInfoBean.setUpdatePushTitle(builder.toString());
                }else if(localName.equalsIgnoreCase("txtTwo")){
                    extendInfoBean.setUpdatePushContent(builder.toString());
                }else if(localName.equalsIgnoreCase("bjdcNote")){
                    extendInfoBean.setBjdcNote(builder.toString());
                }else if(localName.equalsIgnoreCase("jclqNote")){
                    extendInfoBean.setJclqNote(builder.toString());
                }else if(localName.equalsIgnoreCase("jczqNote")){
                    extendInfoBean.setJczqNote(builder.toString());
                }else if(localName.equalsIgnoreCase("lzcNote")){
                    extendInfoBean.lzcNote = builder.toString();
                }else if(localName.equalsIgnoreCase("note")){
                    extendInfoBean.setNote(builder.toString());
                }else if(localName.equalsIgnoreCase("link")){
                    extendInfoBean.setLink(builder.toString());
                }else if(localName.equalsIgnoreCase("gameSelect")){
                    extendInfoBean.setGameSelect(builder.toString());
                }
        }
        // Set after each element, so getDataBean returns null until the first closing tag.
        bean = extendInfoBean;
        // The base class never clears the buffer. Without this, texts "a" then "b" would reach the
        // second setter as "ab".
        builder.setLength(0);
    }
    
}
