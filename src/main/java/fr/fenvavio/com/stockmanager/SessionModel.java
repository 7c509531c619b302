/*
 * Holds one equipment session: its type, the person it belongs to, start and end times, location,
 * comment, an optional event and the equipment it involved. Equipment is recorded by UUID in a map
 * keyed by time, not as EquipmentModel objects. The SessionType enum supplies a French label and
 * an icon class for each kind of session. The start and end string getters share one display
 * pattern.
 */
package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.annotation.XmlElement;

public class SessionModel {

	/**
	 * Only notspecified reaches the default branch, giving "Inconnu" and "fa fa-question".
	 */
	public enum SessionType {
		notspecified, removal, deposit, administration;
		
		public String getName() {
			switch(this) {
			case administration:
				return "Administration";
			case deposit:
				return "Retour matériel";
			case removal:
				return "Enlévement matériel";
			case notspecified:
			default:
				return "Inconnu";
			}
		}
		
		public String getIcon() {
			switch(this) {
			case administration:
				return "fa fa-asterisk";
			case deposit:
				return "fa fa-download";
			case removal:
				return "fa fa-upload";
			case notspecified:
			default:
				return "fa fa-question";
			}
		}
	}

	/**
	 * Each entry maps a timestamp to an equipment UUID, so two entries at the same instant
	 * collapse into one. The map is final and exposed live through getEquipments.
	 */
	@XmlElement(name="equipment")
	protected final ConcurrentMap<ZonedDateTime, UUID> equipments = new ConcurrentHashMap<>();
	/**
	 * The person is referenced by UUID only and is null until set.
	 */
	protected UUID person = null;
	/**
	 * Both default to construction time, so a new session has a zero-length span; setters do not
	 * check that end follows start.
	 */
	protected ZonedDateTime start = ZonedDateTime.now(), end = ZonedDateTime.now();
	protected UUID uuid = UUID.randomUUID();
	protected String location = "", comment = "";
	protected SessionType type = SessionType.notspecified;
	/**
	 * The event is held as an object, not by id, and stays null unless set, so getEvent can return
	 * null.
	 */
	protected EventModel event = null;

	public ZonedDateTime getStart() {
		return this.start;
	}

	public String getStartString() {
		return DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm").format(this.start);
	}

	public void setStart(ZonedDateTime start) {
		this.start = start;
	}

	public ZonedDateTime getEnd() {
		return this.end;
	}

	/**
	 * Same pattern as getStartString, with a new formatter built on each call.
	 */
	public String getEndString() {
		return DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm").format(this.end);
	}

	public void setEnd(ZonedDateTime end) {
		this.end = end;
	}

	public UUID getUuid() {
		return this.uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public SessionType getType() {
		return this.type;
	}

	public void setType(SessionType type) {
		this.type = type;
	}

	public ConcurrentMap<ZonedDateTime, UUID> getEquipments() {
		return this.equipments;
	}

	public UUID getPerson() {
		return this.person;
	}

	public void setPerson(UUID person) {
		this.person = person;
	}

	public EventModel getEvent() {
		return this.event;
	}

	public void setEvent(EventModel event) {
		this.event = event;
	}

}
