package fr.fenvavio.ui.eventgroupsummaries.controller;

import fr.fenvavio.ui.eventboard.controller.EventBoardConfigParser;
import fr.fenvavio.ui.eventgroupsummaries.model.config.EventGroupSummariesConfigModel;

import java.awt.Font;

/**
 * Parses the DATA of an EVENTGROUPSUMMARIES frame, laid out as
 * {@link EventBoardConfigParser#readGroupZone} shows.
 */
public class EventGroupSummariesConfigParser {

	public EventGroupSummariesConfigModel parseConfig(int x, int y, int width, int height, boolean opaque, Font font, String labelText, String xml) {
		EventGroupSummariesConfigModel retour = new EventGroupSummariesConfigModel(x, y, width, height, opaque, font, labelText);
		EventBoardConfigParser.readGroupZone(xml, retour);
		return retour;
	}
}
