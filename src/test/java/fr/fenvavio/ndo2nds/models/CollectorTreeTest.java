package fr.fenvavio.ndo2nds.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

class CollectorTreeTest {

	@Test
	void collectorTreeWritesEveryLevel() {
		CollectorModel collector = new CollectorModel("centreon");
		collector.setName("centreon");
		InstanceModel instance = new InstanceModel("centreon-central");
		instance.setName("central");
		instance.setProgramStartTime(java.time.ZonedDateTime.now());
		instance.setStatusUpdateTime(java.time.ZonedDateTime.now());
		HostGroupModel group = new HostGroupModel("centreon-central-Hostgroup-web");
		group.setName("web");
		group.setAlias("Web");
		HostModel host = new HostModel("centreon-central-Host-web01");
		host.setName("web01");
		ServiceModel service = new ServiceModel("centreon-central-Host-web01-Svc-ping");
		service.setName("ping");
		service.setPerfdata("rta=0,5ms;100;200;0;1000");
		service.setAcknowledgeValues(List.of(new AcknowledgeModel()));
		service.setDowntimeValues(List.of(new DowntimeModel()));
		host.setServicesValues(List.of(service));
		instance.setHostgroupsValues(List.of(group));
		instance.setHostsValues(List.of(host));
		collector.getInstances().put(instance.getId(), instance);

		Element inst = collector.toXml().getChild("instance");
		assertEquals("Web", inst.getChild("hostgroup").getAttributeValue("alias"));
		Element svc = inst.getChild("host").getChild("service");
		assertEquals("ping", svc.getAttributeValue("display_name"));
		assertNotNull(svc.getChild("acknowledge").getAttributeValue("date"));
		assertNotNull(svc.getChild("downtime").getAttributeValue("date"));
		Element metric = svc.getChild("metric");
		assertEquals("0.5", metric.getAttributeValue("value"));
		assertEquals("ms", metric.getAttributeValue("unit"));
		assertEquals("1000.0", metric.getAttributeValue("maximum"));
	}

	@Test
	void perfdataRules() {
		ServiceModel service = new ServiceModel("s");
		// four fields: thresholds read, bounds not; an empty threshold keeps the earlier one
		service.setPerfdata("load=2;4;8;0 pl=0%;20;60;0;100");
		service.setPerfdata("load=3;;9;0");
		Element load = service.getPerfdata().get("load").toXml();
		assertEquals("3.0", load.getAttributeValue("value"));
		assertEquals("4.0", load.getAttributeValue("warning"));
		assertEquals("9.0", load.getAttributeValue("critical"));
		assertEquals("-1.0", load.getAttributeValue("minimum"));
		assertEquals("%", service.getPerfdata().get("pl").toXml().getAttributeValue("unit"));
		// a token that is not name=value is ignored
		service.setPerfdata("garbage");
		assertEquals(2, service.getPerfdata().size());
		// a negative value and thresholds keep their sign
		service.setPerfdata("temp=-5C;-10;-20");
		Element temp = service.getPerfdata().get("temp").toXml();
		assertEquals("-5.0", temp.getAttributeValue("value"));
		assertEquals("C", temp.getAttributeValue("unit"));
		assertEquals("-10.0", temp.getAttributeValue("warning"));
	}

	@Test
	void instanceTimesInGmtAndUnsetEmpty() {
		InstanceModel instance = new InstanceModel("i");
		instance.setName("central");
		instance.setProgramStartTime(java.time.ZonedDateTime.of(2024, 1, 5, 14, 3, 22, 0, java.time.ZoneId.of("Europe/Paris")));
		Element xml = instance.toXml();
		assertEquals("2024-01-05 13:03:22 GMT", xml.getAttributeValue("program_start_time"));
		assertEquals("", xml.getAttributeValue("status_update_time"));
	}
}
