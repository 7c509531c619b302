package fr.fenvavio.com.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SendMail{
	private static final Logger log = LoggerFactory.getLogger(SendMail.class);
	
    /**
     * Uses the default relay on port 25.
     */
    public static boolean sendMail(String from, String destination, String subject, String message){
    	return sendMail(from, destination, subject, message, "smtp.mailrelay.example", "25");
    }
    
    public static boolean sendMail(String from, String destination, String subject, String message, String smtpServer, String smtpPort){
    	// Becomes true only when Transport.send returns without an exception. Address and
    	// messaging errors are logged and give false.
    	boolean retour = false;
        // Setup mail server
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", smtpServer);
        props.setProperty("mail.smtp.port", smtpPort);

        // Get session
        Session session = Session.getInstance(props, null);
        try{
        	Message msg = new MimeMessage(session);
        	msg.setFrom(new InternetAddress(from));
        	msg.addRecipient(Message.RecipientType.TO,
        			new InternetAddress(destination));
        	msg.setSubject(subject);
        	msg.setText(message);
        	Transport.send(msg);
        	retour = true;
        	log.info("Mail sent");
        }catch(AddressException ae){
        	log.error("Mail", ae);
        }catch(MessagingException me){
        	log.error("Mail", me);
        }
        return retour;
    }
}
