package fr.fenvavio.ui.eventgroupcounters.controller;

import fr.fenvavio.ui.eventboard.controller.EventBoardConfigParser;
import fr.fenvavio.ui.eventgroupcounters.model.config.EventGroupCountersZoneConfigModel;

import java.awt.Font;

/**
 * Parses the DATA of an EVENTGROUPCOUNTERS frame, laid out as
 * {@link EventBoardConfigParser#readGroupZone} shows, without columns.
 */
public class EventGroupCountersConfigParser {

	public EventGroupCountersZoneConfigModel parseConfig(int x, int y, int width, int height, Font font, boolean opaque, String labelText, String xml) {
		EventGroupCountersZoneConfigModel retour = new EventGroupCountersZoneConfigModel(x, y, width, height, opaque, font, labelText);
		EventBoardConfigParser.readGroupZone(xml, retour);
		return retour;
	}
}
