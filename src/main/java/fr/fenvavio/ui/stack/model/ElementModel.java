package fr.fenvavio.ui.stack.model;

import java.awt.Color;
import java.util.Date;

/**
 * One element (a card) of the stack zones, as read from a STACKDATA document.
 * <p>
 * An element whose previous stack equals its parent stack is at rest. When they differ, the element
 * is shown in both: as an ElementPanel in its parent stack and as an afterimage in its previous stack.
 * The previous stack is kept until the next reparenting, so the afterimage stays until then.
 * <p>
 * The progress value is the last value received; the previous progress value is the last value
 * shown, which the progress animation brings up to date. equals() stays the identity.
 */
public class ElementModel {

	private final String m_id;
	private final String m_iconName;
	private String m_parentStackId;
	private String m_prevParentStackId;
	private final String m_text;
	private final String m_textFont;
	private final int m_textSize;
	private final String m_textWeight;
	private final String m_textStyle;
	private final String m_textColor;
	private volatile Date m_broadcastDate;
	private volatile Date m_requestDate;
	private final Color m_backgroundColor;
	private final Color m_borderColor;
	private final int m_borderThickness;
	private final Color m_progressColor;
	private volatile int m_progressValue;
	private volatile int m_prevProgressValue;
	private final boolean m_blinking;
	private final Color m_errorColor;
	private volatile boolean m_inError;
	private volatile boolean m_moving = false;
	private boolean m_toRemove = false;

	public ElementModel(String id, String iconName, String parentStackId, String text, String textFont, int textSize, String textWeight,
			String textStyle, String textColor, Date broadcastDate, Date requestDate, Color backgroundColor, Color borderColor,
			int borderThickness, Color progressColor, int progressValue, boolean blinking, Color errorColor, boolean inError) {
		m_id = id;
		m_iconName = iconName;
		m_parentStackId = parentStackId;
		m_prevParentStackId = parentStackId;
		m_text = text;
		m_textFont = textFont;
		m_textSize = textSize;
		m_textWeight = textWeight;
		m_textStyle = textStyle;
		m_textColor = textColor;
		m_broadcastDate = broadcastDate;
		m_requestDate = requestDate;
		m_backgroundColor = backgroundColor;
		m_borderColor = borderColor;
		m_borderThickness = borderThickness;
		m_progressColor = progressColor;
		m_progressValue = progressValue;
		m_prevProgressValue = progressValue;
		m_blinking = blinking;
		m_errorColor = errorColor;
		m_inError = inError;
	}

	/**
	 * @return true when the element was absent from the last document (see the getter's name: no "is")
	 */
	public boolean toRemove() {
		return m_toRemove;
	}

	public void setToRemove(boolean toRemove) {
		m_toRemove = toRemove;
	}

	public String getParentStackId() {
		return m_parentStackId;
	}

	public void setParentStackId(String parentStackId) {
		m_parentStackId = parentStackId;
	}

	public String getPrevParentStackId() {
		return m_prevParentStackId;
	}

	public void setPrevParentStackId(String prevParentStackId) {
		m_prevParentStackId = prevParentStackId;
	}

	/**
	 * @return true from a reparenting until the move animation has run
	 */
	public boolean isMoving() {
		return m_moving;
	}

	public void setMoving(boolean moving) {
		m_moving = moving;
	}

	public int getProgressValue() {
		return m_progressValue;
	}

	/**
	 * Sets the received value only; the previous value stays at the last value shown.
	 */
	public void setProgressValue(int progressValue) {
		m_progressValue = progressValue;
	}

	public int getPrevProgressValue() {
		return m_prevProgressValue;
	}

	public void setPrevProgressValue(int prevProgressValue) {
		m_prevProgressValue = prevProgressValue;
	}

	public Date getBroadcastDate() {
		return m_broadcastDate;
	}

	public void setBroadcastDate(Date broadcastDate) {
		m_broadcastDate = broadcastDate;
	}

	public Date getRequestDate() {
		return m_requestDate;
	}

	public void setRequestDate(Date requestDate) {
		m_requestDate = requestDate;
	}

	public boolean isInError() {
		return m_inError;
	}

	public void setInError(boolean inError) {
		m_inError = inError;
	}

	public String getId() {
		return m_id;
	}

	public String getIconName() {
		return m_iconName;
	}

	public String getText() {
		return m_text;
	}

	public String getTextFont() {
		return m_textFont;
	}

	public int getTextSize() {
		return m_textSize;
	}

	public String getTextWeight() {
		return m_textWeight;
	}

	public String getTextStyle() {
		return m_textStyle;
	}

	public String getTextColor() {
		return m_textColor;
	}

	public Color getBackgroundColor() {
		return m_backgroundColor;
	}

	public Color getBorderColor() {
		return m_borderColor;
	}

	public int getBorderThickness() {
		return m_borderThickness;
	}

	public Color getProgressColor() {
		return m_progressColor;
	}

	public boolean isBlinking() {
		return m_blinking;
	}

	public Color getErrorColor() {
		return m_errorColor;
	}
}
