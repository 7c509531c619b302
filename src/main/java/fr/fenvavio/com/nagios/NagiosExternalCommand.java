package fr.fenvavio.com.nagios;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NagiosExternalCommand{
	private static final Logger _log = LoggerFactory.getLogger(NagiosExternalCommand.class);
	
	/**
	 * Variable gérant le chemin complet du fichier contenant les commandes externe
	 */
	private String _nagiosExternalCommandFile = "";

	public NagiosExternalCommand(String filename){
		_nagiosExternalCommandFile = filename;
	}

	/**
	 * Opens the command file in append mode and writes a single line, adding a newline if there is
	 * none. Returns false on any I/O error and always closes the writer.
	 */
	private boolean write(String command){
		boolean retour = false;
		BufferedWriter bw = null;
		try{
			bw = new BufferedWriter(new FileWriter(_nagiosExternalCommandFile, true));
			bw.write(command);
			if(!command.endsWith("\n")){
				bw.newLine();
			}
			bw.flush();
			_log.info("NEC Success : {}", command);
			retour = true;
		}catch(IOException ioe){
			_log.error("NEC", ioe);
		}finally{
			if(bw != null){
				try{
					bw.close();
				}catch(IOException ioe2){
					_log.error("NEC", ioe2);
				}
			}
		}
		return retour;
	}

	public boolean acknowledge_host_problem(String host_name, String author, String comment){
		// Sticky, notify and persistent all default to 1.
		return acknowledge_host_problem(host_name, 1, 1, 1, author, comment);
	}

	public boolean acknowledge_host_problem(String host_name, int sticky, int notify, int persistent, String author, String comment){
		StringBuffer command = new StringBuffer();
		// The entry is prefixed with the current Unix time in seconds, e.g. 1700000000123 ms gives
		// [1700000000].
		command.append("[").append(System.currentTimeMillis() / 1000).append("]");
		// The fields are separated by ';' in the order Nagios expects for this command.
		command.append(" ACKNOWLEDGE_HOST_PROBLEM;");
		command.append(host_name).append(";");
		command.append(sticky).append(";");
		command.append(notify).append(";");
		command.append(persistent).append(";");
		command.append(author).append(";");
		command.append(comment).append("\n");
		return write(command.toString());
	}

	public boolean acknowledge_svc_problem(String host_name, String service_description, String author, String comment){
		// Sticky, notify and persistent all default to 1.
		return acknowledge_svc_problem(host_name, service_description, 1, 1, 1, author, comment);
	}

	public boolean acknowledge_svc_problem(String host_name, String service_description, int sticky, int notify, int persistent, String author, String comment){
		StringBuffer command = new StringBuffer();
		command.append("[").append(System.currentTimeMillis() / 1000).append("]");
		command.append(" ACKNOWLEDGE_SVC_PROBLEM;");
		command.append(host_name).append(";");
		command.append(service_description).append(";");
		command.append(sticky).append(";");
		command.append(notify).append(";");
		command.append(persistent).append(";");
		command.append(author).append(";");
		command.append(comment).append("\n");
		return write(command.toString());
	}

	public boolean schedule_and_propagate_host_downtime(String host_name, long start_time, long end_time, long duration, boolean fixed, String author, String comment){
		StringBuffer command = new StringBuffer();
		command.append("[").append(System.currentTimeMillis() / 1000).append("]");
		command.append(" SCHEDULE_AND_PROPAGATE_HOST_DOWNTIME;");
		command.append(host_name).append(";");
		command.append(start_time).append(";");
		command.append(end_time).append(";");
		// A fixed downtime is written as 1 and a flexible one as 0.
		command.append((fixed ? 1 : 0)).append(";");
		// The trigger id is always 0, so this downtime is not tied to another one.
		command.append(0).append(";");
		// The duration comes after the trigger id. It is written for both fixed and flexible
		// downtimes.
		command.append(duration).append(";");
		command.append(author).append(";");
		command.append(comment).append("\n");
		return write(command.toString());
	}

	public boolean schedule_svc_downtime(String host_name, String service_description, long start_time, long end_time, long duration, boolean fixed, String author, String comment){
		StringBuffer command = new StringBuffer();
		command.append("[").append(System.currentTimeMillis() / 1000).append("]");
		command.append(" SCHEDULE_SVC_DOWNTIME;");
		command.append(host_name).append(";");
		command.append(service_description).append(";");
		command.append(start_time).append(";");
		command.append(end_time).append(";");
		command.append((fixed ? 1 : 0)).append(";");
		// The trigger id is always 0, so this downtime is not tied to another one.
		command.append(0).append(";");
		command.append(duration).append(";");
		command.append(author).append(";");
		command.append(comment).append("\n");
		return write(command.toString());
	}

	/**
	 * The id is written as given, with no check.
	 */
	public boolean delete_host_downtime(String id){
		StringBuffer command = new StringBuffer();
		command.append("[").append(System.currentTimeMillis() / 1000).append("]");
		command.append(" DEL_HOST_DOWNTIME;");
		command.append(id).append("\n");
		return write(command.toString());
	}

	public boolean delete_svc_downtime(String id){
		StringBuffer command = new StringBuffer();
		command.append("[").append(System.currentTimeMillis() / 1000).append("]");
		command.append(" DEL_SVC_DOWNTIME;");
		command.append(id).append("\n");
		return write(command.toString());
	}
}
