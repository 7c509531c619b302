/*
 * Holds one stock item: its identity, type, status, descriptive text and timestamped comments. The
 * two nested enums map each constant to a French display label and an icon CSS class for the UI.
 * With XmlAccessType.NONE, JAXB binds only annotated members, so of the fields here only the
 * comments map is mapped. Every field has a non-null default except consolidatedSessionUuid.
 */
package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class EquipmentModel {

	/**
	 * Only camera, recorder and pack have their own label and icon. Every other constant falls to
	 * the default branch: tripod, for example, gives "Non catégorisé" and "fa fa-question", like
	 * notcategorised.
	 */
	public enum EquipmentType {
		notcategorised, camera, recorder, pack, television, lens, computer, hf, tripod, viewfinder;
		
		public String getName() {
			switch(this) {
			case camera:
				return "Camera";
			case recorder:
				return "Magnéto";
			case pack:
				return "Pack";
			case notcategorised:
			default:
				return "Non catégorisé";
			}
		}
		
		public String getIcon() {
			switch(this) {
			case camera:
				return "fa fa-video-camera";
			case recorder:
				return "fa fa-hdd-o";
			case pack:
				return "fa fa-cube";
			case notcategorised:
			default:
				return "fa fa-question";
			}
		}
	}

	/**
	 * Each constant has its own branch, so unknown is the only status that reaches the default
	 * label and icon.
	 */
	public enum EquipmentStatus {
		unknown, available, unavailable, problem, maintenance, hidden;
		
		public String getName() {
			switch(this) {
			case available:
				return "Disponible";
			case unavailable:
				return "Non disponible";
			case problem:
				return "En panne";
			case maintenance:
				return "Maintenance";
			case hidden:
				return "Caché";
			case unknown:
			default:
				return "Iconnu";
			}
		}
		
		public String getIcon() {
			switch(this) {
			case available:
				return "fa fa-check";
			case unavailable:
				return "fa fa-sign-out";
			case problem:
				return "fa fa-times";
			case maintenance:
				return "fa fa-wrench";
			case hidden:
				return "fa fa-eye-slash";
			case unknown:
			default:
				return "fa fa-question";
			}
		}
	}

	/**
	 * Comments are keyed by their timestamp, so a second put at the same instant replaces the
	 * first. The concurrent map allows comments to be added and read from several threads at once.
	 */
	@XmlElement(name="comment")
	protected final ConcurrentMap<ZonedDateTime, CommentModel> comments = new ConcurrentHashMap<>();
	/**
	 * Each new instance gets a random id; setUuid replaces it.
	 */
	protected UUID uuid = UUID.randomUUID();
	protected EquipmentType type = EquipmentType.notcategorised;
	/**
	 * Text fields start empty rather than null.
	 */
	protected String brand = "", model = "", name = "", description = "";
	protected EquipmentStatus status = EquipmentStatus.unknown;
	protected String serialNumber = "";
	/**
	 * Stays null until a session id is set, so callers must handle null.
	 */
	protected UUID consolidatedSessionUuid = null;
	protected String consolidatedComment = "";

	public UUID getUuid() {
		return this.uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public EquipmentType getType() {
		return this.type;
	}

	public void setType(EquipmentType type) {
		this.type = type;
	}

	public String getBrand() {
		return this.brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return this.model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EquipmentStatus getStatus() {
		return this.status;
	}

	public void setStatus(EquipmentStatus status) {
		this.status = status;
	}

	public String getConsolidatedComment() {
		return this.consolidatedComment;
	}

	public void setConsolidatedComment(String consolidatedComment) {
		this.consolidatedComment = consolidatedComment;
	}

	/**
	 * Returns the live map, so callers add or remove comments on it directly.
	 */
	public ConcurrentMap<ZonedDateTime, CommentModel> getComments() {
		return this.comments;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public UUID getConsolidatedSessionUuid() {
		return this.consolidatedSessionUuid;
	}

	public void setConsolidatedSessionUuid(UUID consolidatedSessionUuid) {
		this.consolidatedSessionUuid = consolidatedSessionUuid;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

}
