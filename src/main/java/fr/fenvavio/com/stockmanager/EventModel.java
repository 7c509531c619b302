/*
 * Holds one event: an id, a date, five text fields and four numeric scores. The date defaults to
 * the construction time in the system default zone. getDateString renders it for display, and no
 * setter cross-checks any value.
 */
package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

public class EventModel {

	protected UUID uuid = UUID.randomUUID();
	protected ZonedDateTime date = ZonedDateTime.now();
	protected String federation = "", location = "", specialite = "", epreuve = "", creneau = "";
	/**
	 * total is stored on its own; nothing here recomputes it from trot, plat and obstacle.
	 */
	protected double trot = 0, plat = 0, obstacle = 0, total = 0;

	public ZonedDateTime getDate() {
		return this.date;
	}

	/**
	 * Formats as two-digit day/month, four-digit year, a dash and 24-hour hours and minutes. A new
	 * formatter is built on each call.
	 */
	public String getDateString() {
		return DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm").format(this.date);
	}

	public void setDate(ZonedDateTime date) {
		this.date = date;
	}

	public String getFederation() {
		return this.federation;
	}

	public void setFederation(String federation) {
		this.federation = federation;
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSpecialite() {
		return this.specialite;
	}

	public void setSpecialite(String specialite) {
		this.specialite = specialite;
	}

	public String getEpreuve() {
		return this.epreuve;
	}

	public void setEpreuve(String epreuve) {
		this.epreuve = epreuve;
	}

	public double getTrot() {
		return this.trot;
	}

	public void setTrot(double trot) {
		this.trot = trot;
	}

	public double getPlat() {
		return this.plat;
	}

	public void setPlat(double plat) {
		this.plat = plat;
	}

	public double getObstacle() {
		return this.obstacle;
	}

	public void setObstacle(double obstacle) {
		this.obstacle = obstacle;
	}

	public double getTotal() {
		return this.total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public UUID getUuid() {
		return this.uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public String getCreneau() {
		return this.creneau;
	}

	public void setCreneau(String creneau) {
		this.creneau = creneau;
	}

}
