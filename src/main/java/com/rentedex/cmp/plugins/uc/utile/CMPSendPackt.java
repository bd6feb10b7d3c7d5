/*
 * Sends a raw XML stanza over the UC XMPP connection held by AppContext. sendMessage first checks
 * that the context and its connection exist. It then registers one new FeedIQProvider for the IQ
 * child element "query" under a fixed list of namespaces, plus the caller's xmlns, and only after
 * that writes the message. Registering before sending means a reply in one of those namespaces is
 * parsed by that provider. The registrations are repeated on every call, each time with a fresh
 * provider instance.
 */
package com.rentedex.cmp.plugins.uc.utile;

import com.rentedex.cmp.plugins.uc.entity.CMPMessage;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.bean.FeedIQProvider;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Description: 发送报文的工具类<br>
 */
public class CMPSendPackt {
    
    /**
     * 发送报文 <br>
     * @param message
     * @param xmlns
     * @throws Exception 
     */
    public static void sendMessage(String message,String xmlns) throws Exception{
        
        AppContext appContext =  AppContext.getInstance();
        
        // A missing context fails fast with a NullPointerException before any provider is
        // registered or anything is sent.
        if(appContext == null){
            throw new NullPointerException("上下文环境为空");
        }
        
        XMPPConnection ucXmppManager = null;
        try {
            // Any failure from requireConnection is printed and rethrown unchanged, so the caller
            // sees the original exception and no packet goes out.
            ucXmppManager = appContext.requireConnection();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        
        if(ucXmppManager == null){
            // A null connection is rejected the same way as a null context.
            throw new NullPointerException("UC 长连接为空");
        }
        
        // One provider instance serves every namespace registered below.
        // ProviderManager.getInstance() is Smack's process-wide registry, so these entries also
        // govern how other code on the same Smack instance parses such IQs.
        FeedIQProvider fp = new FeedIQProvider();
      
        ProviderManager.getInstance().addIQProvider("query", "recently:msg:query", fp);
        ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);
        ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:add", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:remove", fp);
        ProviderManager.getInstance().addIQProvider("query", "history:msg:query", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:query:info", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:query:member", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:create", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:destroy", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:exit", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:rename", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:add", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:remove", fp);
        ProviderManager.getInstance().addIQProvider("query", "microtalk", fp);
        ProviderManager.getInstance().addIQProvider("query", "microtalk", fp);
        ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:recently:msg:cancel_stick", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:recently:msg:stick", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:recently:msg:cancel:stick", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:notice", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:get:pictures", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:file", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:msg_read", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:msg_read:set", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:msg_read:get", fp);
        ProviderManager.getInstance().addIQProvider("query", "delete:recently:msg:query", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:block", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:group:unblock", fp);
        ProviderManager.getInstance().addIQProvider("query", "rentedex:get:group:block", fp);
        // A non-empty xmlns also gets the provider, so a reply's query in that namespace keeps its
        // payload.
        if(xmlns!=null && !"".equals(xmlns)){
           ProviderManager.getInstance().addIQProvider("query", xmlns, fp);
        }
        
        
        // The string is neither parsed nor escaped. Because CMPMessage.toXML returns it verbatim,
        // the caller must pass a complete, well-formed stanza.
        CMPMessage cmpMessage = new CMPMessage(message);
        ucXmppManager.sendPacket(cmpMessage);
    }
}
