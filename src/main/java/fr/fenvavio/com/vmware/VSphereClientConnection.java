package fr.fenvavio.com.vmware;

import com.vmware.connection.Connection;
import com.vmware.vim25.InvalidLoginFaultMsg;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session on a vCenter server, opened by connect with the URL, user name and password set before.
 */
public class VSphereClientConnection implements Connection {
	private static final Logger _log = LoggerFactory.getLogger(VSphereClientConnection.class);

	private String m_url;
	private String m_username;
	private String m_password;

	private VimPortType m_vimPort;
	private ServiceContent m_serviceContent;
	private Map<String, Object> m_headers = new HashMap<String, Object>();

	public void setUrl(String url) {
		m_url = url;
	}

	public void setUsername(String username) {
		m_username = username;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	/**
	 * Contacts the server and logs in. The session key is kept in the headers.
	 * 
	 * @throws ConnectionException when the server cannot be reached or refuses the login
	 */
	public void connect() throws ConnectionException {
		try {
			m_vimPort = new VimService().getVimPort(m_url);
			m_serviceContent = m_vimPort.retrieveServiceContent();
			m_headers.put("session", m_vimPort.login(m_username, m_password));
			_log.info("Connected to {} as {}", m_url, m_username);
		} catch (RuntimeFaultFaultMsg | InvalidLoginFaultMsg e) {
			throw new ConnectionException("Cannot connect to " + m_url + " : " + e.getMessage(), e);
		}
	}

	@Override
	public Map<String, Object> getHeaders() {
		return m_headers;
	}

	@Override
	public VimPortType getVimPort() {
		return m_vimPort;
	}

	@Override
	public ServiceContent getServiceContent() {
		return m_serviceContent;
	}
}
