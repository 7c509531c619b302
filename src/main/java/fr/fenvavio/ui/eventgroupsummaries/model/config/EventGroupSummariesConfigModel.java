package fr.fenvavio.ui.eventgroupsummaries.model.config;

import fr.fenvavio.ui.eventboard.model.config.EventGroupZoneModel;

import java.awt.Font;

/**
 * Configuration of an event group summaries zone.
 */
public class EventGroupSummariesConfigModel extends EventGroupZoneModel {

	public EventGroupSummariesConfigModel(int x, int y, int width, int height, boolean opaque, Font font, String label) {
		super(x, y, width, height, opaque, font, label);
	}
}
