package fr.fenvavio.com.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class SendMailTest {

	@Test
	void mailReachesTheSmtpServer() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			assertTrue(SendMail.sendMail("nds@localhost", "ops@localhost", "NDS", "Hello", "127.0.0.1",
					String.valueOf(smtp.getSmtp().getPort())));
			MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("NDS", received[0].getSubject());
			// a later mail to another server goes to that server
			GreenMail other = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
			other.start();
			try {
				assertTrue(SendMail.sendMail("nds@localhost", "ops@localhost", "NDS 2", "Hello", "127.0.0.1",
						String.valueOf(other.getSmtp().getPort())));
				assertEquals(1, other.getReceivedMessages().length);
			} finally {
				other.stop();
			}
		} finally {
			smtp.stop();
		}
	}
}
