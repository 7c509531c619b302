package fr.fenvavio.ui.eventgroupcounters.model.config;

import fr.fenvavio.ui.eventboard.model.config.EventGroupZoneModel;

import java.awt.Font;

/**
 * Configuration of an event group counters zone.
 */
public class EventGroupCountersZoneConfigModel extends EventGroupZoneModel {

	public EventGroupCountersZoneConfigModel(int x, int y, int width, int height, boolean opaque, Font font, String label) {
		super(x, y, width, height, opaque, font, label);
	}
}
