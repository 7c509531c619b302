/*
 * Builds an AgendaModel from a calendar downloaded over HTTPS with basic credentials, and changes
 * appointments through SOAP requests. The constructor stores the settings and calls updateModel at
 * once. updateModel fetches the calendar with importCalendarData, re-serializes it through
 * Xml2Utils and hands the text to the model. authenticateAndModifyAppointmentText first posts an
 * AuthRequest, uses the returned token in a ModifyAppointmentRequest, and then reloads the model.
 * Each request builds its own HTTP client and closes it before returning, and the two convert
 * methods move SOAP messages to and from UTF-8 strings.
 */
package fr.fenvavio.com.zimbra;

import fr.fenvavio.ui.agenda.model.AgendaModel;
import fr.fenvavio.common.Xml2Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jdom2.JDOMException;

public class ZimbraApiStub {
	
    /**
     * Request paths are appended to this value. Only importCalendarData adds a slash when one is
     * missing; the SOAP methods append "/service/..." directly.
     */
    private String baseUrl;
    private String calendarName;
    private String userName;
    private String userPassword;
    /**
     * startTime and endTime are only stored and returned; the download window comes from the
     * model's day counts.
     */
    private String startTime;
    private String endTime;
	private AgendaModel model;
	
    /**
     * The model is created first because importCalendarData reads its day counts. The setters must
     * run before updateModel, because the URL uses userName and the credentials use userPassword.
     * Constructing the object performs a network download and throws IOException if that download
     * fails.
     */
    public ZimbraApiStub(String baseUrl, String calendarName, String userName, String userPassword, String startTime, String endTime) throws IOException, JDOMException
    {
    	this.model = new AgendaModel(calendarName,startTime,endTime);
    	this.baseUrl = baseUrl;
    	this.calendarName = calendarName;
    	setStartTime(startTime);
    	setEndTime(endTime);
    	setUserName(userName);
    	setUserPassword(userPassword);
    	updateModel();
    }
    
    public void updateModel() throws IOException, JDOMException
    {
    	String data = importCalendarData();
    	// Parses the wrapped download and re-serializes its root element, so the model receives
    	// the text produced by Xml2Utils.
    	data = Xml2Utils.toString(Xml2Utils.getRootElement(data));
    	model.setTasks(data);
    }

	public AgendaModel getModel() {
		return model;
	}

    
    /**
     * Downloads the calendar as XML and wraps it in a calendar element.
     */
    public String importCalendarData() throws IOException {
        //suppress warning on http component
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.client.protocol.ResponseProcessCookies","fatal");
        String httpsURL = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "home/" + userName + "/" + calendarName + ".xml?auth=ba&start=" + model.getNumberOfDaysInPast() + "&end=" + model.getNumberOfDaysInFuture();
        StringBuilder sb = new StringBuilder();

        HttpHost target = new HttpHost("zimbra.free.fr", 443, "https");
        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        credsProvider.setCredentials(
                AuthScope.ANY,
                new UsernamePasswordCredentials(userName, userPassword));

        // Create AuthCache instance
        AuthCache authCache = new BasicAuthCache();
        // Generate BASIC scheme object and add it to the local auth cache
        BasicScheme basicAuth = new BasicScheme();
        authCache.put(target, basicAuth);

        // Execution context carrying the credentials
        HttpClientContext context = HttpClientContext.create();
        // The context and the client below share the same credentials provider, holding userName
        // and userPassword for any host and realm.
        context.setCredentialsProvider(credsProvider);

        CloseableHttpClient httpclient = HttpClientBuilder.create().setDefaultCredentialsProvider(credsProvider).build();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // The downloaded body is placed inside a calendar element whose id joins user and
        // calendar, e.g. id="u:Cal".
        sb.append("<calendar id=\"" + userName + ":" + calendarName + "\">");

        try {
            HttpGet httpget = new HttpGet(httpsURL);
            CloseableHttpResponse response = httpclient.execute(httpget,context);
            try {
                HttpEntity entity = response.getEntity();
                // A response without a body leaves the calendar element empty.
                if(entity != null)
                {
                    sb.append(EntityUtils.toString(entity, "UTF-8"));
                }
                // The body has already been read by toString; consume releases whatever remains of
                // the entity's stream.
                EntityUtils.consume(entity);
            } finally {
                // The inner finally closes the response before the outer one closes the client,
                // even if reading throws.
                response.close();
            }

        } finally {
            httpclient.close();
        }
        sb.append("</calendar>");
        return sb.toString();
    }

    /**
     * Sends an empty ns2:context header and an ns1:AuthRequest body that holds the account, with
     * by="name", and the password. It returns the text of the first child of the body's first
     * child, so a reply body with no child element makes this throw NullPointerException.
     */
    private String authenticate() throws IOException, SOAPException
    {
        MessageFactory messagefactory = MessageFactory.newInstance();
        SOAPMessage message = messagefactory.createMessage();
        SOAPEnvelope envelop = message.getSOAPPart().getEnvelope();
        envelop.addNamespaceDeclaration("ns1", "urn:zimbraAccount");
        envelop.addNamespaceDeclaration("ns2", "urn:zimbra");
        QName header_context = envelop.createQName("context","ns2");
        QName auth_request = envelop.createQName("AuthRequest","ns1");
        Name account = envelop.createName("account");
        Name passwordNode = envelop.createName("password");

        SOAPHeader header = message.getSOAPHeader();
        SOAPBody body = message.getSOAPBody();

        header.addHeaderElement(header_context);
        SOAPBodyElement auth_body = body.addBodyElement(auth_request);
        auth_body.addChildElement(account).addAttribute(envelop.createName("by"), "name").addTextNode(userName);
        auth_body.addChildElement(passwordNode).addTextNode(userPassword);

        HttpPost post = new HttpPost(baseUrl + "/service/soap/AuthRequest");
        StringEntity entity = new StringEntity(convert(message), "UTF-8");
        post.setEntity(entity);

        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        credsProvider.setCredentials(
                AuthScope.ANY,
                new UsernamePasswordCredentials(userName, userPassword));
        CloseableHttpClient httpclient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build();

        // The whole reply is read into a string before the response and client are closed, because
        // it is parsed only afterwards.
        CloseableHttpResponse response = httpclient.execute(post);
        String stringResponse = "";
        SOAPMessage content;
        try{
            stringResponse = EntityUtils.toString(response.getEntity());
        }finally{
            response.close();
            httpclient.close();
        }
        content = convert(stringResponse);

        return content.getSOAPBody().getFirstChild().getFirstChild().getTextContent();
    }

    /**
     * Parses the UTF-8 bytes of the string with empty MIME headers, using the factory's default
     * SOAP protocol.
     */
    private SOAPMessage convert(String xml) throws SOAPException, IOException {
        MessageFactory factory = MessageFactory.newInstance();
        return factory.createMessage(new MimeHeaders(), new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * Serializes the whole envelope, header included, as UTF-8 text for the POST body.
     */
    private String convert(SOAPMessage message) throws SOAPException, IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        message.writeTo(baos);
        return baos.toString("UTF-8");
    }

    /**
     * Builds ModifyAppointmentRequest with the appointment id as a child element and m/inv/comp
     * carrying the name attribute and s and e elements whose d attributes hold the dates. The
     * description goes under m/mp/content. The token travels in the context header. The raw
     * response text is returned without being parsed.
     */
    private String modifyAppointmentText(String authTokenValue, String apptId, String startDate, String endDate, String apptObject, String apptDescription) throws UnsupportedEncodingException, IOException, SOAPException {
        MessageFactory messagefactory = MessageFactory.newInstance();
        SOAPMessage message = messagefactory.createMessage();
        SOAPEnvelope envelop = message.getSOAPPart().getEnvelope();
        envelop.addNamespaceDeclaration("ns1", "urn:zimbraMail");
        envelop.addNamespaceDeclaration("ns2", "urn:zimbra");
        SOAPHeader header = message.getSOAPHeader();
        SOAPBody body = message.getSOAPBody();
        QName header_context = envelop.createQName("context","ns2");
        Name authToken = envelop.createName("authToken");
        QName modify_appt_request = envelop.createQName("ModifyAppointmentRequest","ns1");
        Name id = envelop.createName("id");
        Name m = envelop.createName("m");
        Name inv = envelop.createName("inv");
        Name comp = envelop.createName("comp");
        Name name = envelop.createName("name");
        Name start = envelop.createName("s");
        Name end = envelop.createName("e");
        Name mp = envelop.createName("mp");
        Name content = envelop.createName("content");

        //create header with authentication infos

        header.addHeaderElement(header_context).addChildElement(authToken).addTextNode(authTokenValue);

        SOAPBodyElement modify_appt_body = body.addBodyElement(modify_appt_request);
        modify_appt_body.addChildElement(id).addTextNode(apptId);
        SOAPElement mElement = modify_appt_body.addChildElement(m);
        SOAPElement invElement = mElement.addChildElement(inv);
        SOAPElement compElement = invElement.addChildElement(comp);
        compElement.addAttribute(name, apptObject);
        compElement.addChildElement(start).addAttribute(envelop.createName("d"),startDate);
        compElement.addChildElement(end).addAttribute(envelop.createName("d"), endDate);
        mElement.addChildElement(mp).addChildElement(content).addTextNode(apptDescription);

        HttpPost post = new HttpPost(baseUrl + "/service/soap/ModifyAppointmentRequest");
        StringEntity entity = new StringEntity(convert(message), "UTF-8");
        post.setEntity(entity);

        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        credsProvider.setCredentials(
                AuthScope.ANY,
                new UsernamePasswordCredentials(userName, userPassword));
        CloseableHttpClient httpclient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build();

        CloseableHttpResponse response = httpclient.execute(post);
        String stringResponse = "";
        try{
            stringResponse = EntityUtils.toString(response.getEntity());
        }finally{
            response.close();
            httpclient.close();
        }
        return stringResponse;
    }

    /**
     * These startTime and endTime parameters are the appointment's dates and do not change the
     * fields of the same name. An empty or null token skips the modification, but updateModel
     * still runs. An exception from authenticate skips both.
     */
    public void authenticateAndModifyAppointmentText(String apptId, String startTime, String endTime, String apptObject, String apptDescription) throws IOException, JDOMException, SOAPException {
        String authToken = authenticate();
        if(authToken!=null && !authToken.isEmpty())
            modifyAppointmentText(authToken,apptId,startTime,endTime,apptObject,apptDescription);

        updateModel();
    }
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	public String getStartTime() {
		return startTime;
	}
	/**
	 * Changing this after construction does not move the model's download window, which was set
	 * when the model was created.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
