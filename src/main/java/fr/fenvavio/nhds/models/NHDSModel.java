/*
 * NHDSModel keeps the state of one display view and turns protocol frames into Swing components.
 * Each frame arrives as a map of string fields, and a manage* method reads its ID, creates the
 * component the first time that ID is seen, keeps it in a per-kind map, and applies later frames
 * to the stored instance. Some kinds split into a container frame, which builds a controller from
 * layout fields and a DATA XML config, and a data frame, whose DATA XML is parsed and pushed to
 * the controllers of that kind. Timeline data is applied on a background thread and details by a
 * DetailsController thread that is started lazily. manageInitPDU sets intervals, colours, name and
 * size, and clean() stops the threads and widgets and empties the maps.
 */
package fr.fenvavio.nhds.models;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.fenvavio.com.nds.configModels.zimbra.ZimbraNCModel;
import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.common.OperatingSystem;
import fr.fenvavio.common.Tools;
import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.common.global;
import fr.fenvavio.nhds.controllers.DetailsController;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.nhds.objects.CGraph;
import fr.fenvavio.nhds.objects.DetailsNhdsLabel;
import fr.fenvavio.nhds.objects.DragTV5Panel;
import fr.fenvavio.nhds.objects.DropTV5Panel;
import fr.fenvavio.nhds.objects.InfosPanel;
import fr.fenvavio.nhds.objects.Link;
import fr.fenvavio.nhds.objects.NDSObject;
import fr.fenvavio.nhds.objects.RectNhdsLabel;
import fr.fenvavio.nhds.objects.ScrollingInfosPanel;
import fr.fenvavio.nhds.views.NHDSViewSwingUpdates;
import fr.fenvavio.nhds.views.agenda.AgendaPanel;
import fr.fenvavio.ui.Components.Arrows.ArrowLinkPanel;
import fr.fenvavio.ui.Components.DashedBorder;
import fr.fenvavio.ui.Components.DrawComponent;
import fr.fenvavio.ui.Components.DrawComponentPathData;
import fr.fenvavio.ui.OrchestratorJPanel;
import fr.fenvavio.ui.ProgressBarLabel;
import fr.fenvavio.ui.TrafficLights;
import fr.fenvavio.ui.agenda.model.AgendaModel;
import fr.fenvavio.ui.eventboard.controller.EventBoardConfigParser;
import fr.fenvavio.ui.eventboard.controller.EventBoardController;
import fr.fenvavio.ui.eventboard.controller.EventBoardDataParser;
import fr.fenvavio.ui.eventboard.model.config.EventBoardModel;
import fr.fenvavio.ui.eventboard.model.data.EventModel;
import fr.fenvavio.ui.eventgroupcounters.controller.EventGroupCountersConfigParser;
import fr.fenvavio.ui.eventgroupcounters.controller.EventGroupCountersController;
import fr.fenvavio.ui.eventgroupcounters.model.config.EventGroupCountersZoneConfigModel;
import fr.fenvavio.ui.eventgroupsummaries.controller.EventGroupSummariesConfigParser;
import fr.fenvavio.ui.eventgroupsummaries.controller.EventGroupSummariesController;
import fr.fenvavio.ui.eventgroupsummaries.model.config.EventGroupSummariesConfigModel;
import fr.fenvavio.ui.eventlogs.model.EventLogCellModel;
import fr.fenvavio.ui.eventlogs.model.EventLogField;
import fr.fenvavio.ui.eventlogs.model.EventLogLineModel;
import fr.fenvavio.ui.eventlogs.model.EventLogModel;
import fr.fenvavio.ui.eventlogs.model.EventLogPatternModel;
import fr.fenvavio.ui.eventlogs.model.EventLogZoneModel;
import fr.fenvavio.ui.eventlogs.view.EventLogZonePanel;
import fr.fenvavio.ui.flat.Clock.CircleGaugeClock;
import fr.fenvavio.ui.flat.Clock.Clock;
import fr.fenvavio.ui.flat.Clock.ClockTimer;
import fr.fenvavio.ui.flat.Weather.Weather;
import fr.fenvavio.ui.models.richobject.RichObjectDataParser;
import fr.fenvavio.ui.models.richobject.RichObjectElementModel;
import fr.fenvavio.ui.models.richobject.RichObjectServiceGroupModel;
import fr.fenvavio.ui.stack.model.ElementModel;
import fr.fenvavio.ui.stack.model.StackModel;
import fr.fenvavio.ui.stack.view.StackPanel;
import fr.fenvavio.ui.timeline.controller.TimelineContainerConfigParser;
import fr.fenvavio.ui.timeline.model.TimelineModel;
import fr.fenvavio.ui.timeline.view.TimelineContainer;
import fr.fenvavio.ui.timeline_alerts.controller.TimeLineAlertZoneController;
import fr.fenvavio.ui.timeline_alerts.controller.TimelineAlertConfigParser;
import fr.fenvavio.ui.timeline_alerts.controller.TimelineAlertParser;
import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertModel;
import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertZoneConfigModel;
import fr.fenvavio.ui.train.controller.ConductorTrainManager;
import fr.fenvavio.ui.train.model.ZoneConfigModel;
import fr.fenvavio.ui.train.model.ZoneConfigModelParser;
import fr.fenvavio.ui.widget.CameraPanel2;
import fr.fenvavio.ui.widget.ImageViewer;
import fr.fenvavio.ui.widget.NdsPartnerWidget;
import fr.fenvavio.ui.widget.RssScrollingLabel;
import fr.fenvavio.ui.widget.RssSimpleJPanel;
import fr.fenvavio.ui.widget.TruViewConnex.NfSiteAppUsageTrendView;
import fr.fenvavio.ui.widget.Widget;
import fr.fenvavio.ui.widget.vlc.vlcPanel;
import fr.fenvavio.ui.workflow_subtitle_alerts.controller.WorkflowSubtitleAlertsConfigParser;
import fr.fenvavio.ui.workflow_subtitle_alerts.controller.WorkflowSubtitleAlertsController;
import fr.fenvavio.ui.workflow_subtitle_alerts.model.WorkflowSubtitleAlertsConfigModel;
import fr.fenvavio.ui.workflow_subtitle_alerts.model.WorkflowSubtitleIngestDataModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.stream.XMLStreamException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Several threads touch this state. TimelineModelUpdater reads timelineModels while
 * manageTimelineContainer fills that map, and DetailsController receives this model in its
 * constructor. Most of the per-kind maps are ConcurrentHashMaps for that reason.
 */
public class NHDSModel {
    private static final Logger _log = LoggerFactory.getLogger(NHDSModel.class);

    /**
     * Holds the running details thread, or null when none runs. startDetailsManager sets it,
     * stopDetailsManager clears it, and manageDetail starts a new thread when it finds null.
     */
    public DetailsController detailsManager;
    public boolean serialAdapterStatus = false;

    private NHDSController _controller = null;
    private String _name = "";
    private int _id = -1;
    /**
     * Starts at construction time and is later overwritten through setUpdateTime. The class only
     * stores it and never reads it.
     */
    private long _updateTime = System.currentTimeMillis();

    private int currentProcess = 0;
    private boolean validIsReceived = false;
    /**
     * These per-kind processing durations are only accumulated through the addTo* methods and
     * reset through the set* methods. Nothing in this class reads them.
     */
    private long processingTimeRect = 0;
    private long processingTimeInfos = 0;
    private long processingTimeDetails = 0;
    private long processingTimeGraphs = 0;
    private long processingTimeLinks = 0;
    private long processingTimeWidgets = 0;
    private long processingTimeNla = 0;
    private long processingTimeDraw = 0;
    private long processingTimeAgenda = 0;
    /**
     * original size of the view
     */
    public Dimension originalSize = null;
    /**
     * link panel
     */
    private ArrowLinkPanel linksPanel;
    /**
     * link panel last update time
     */
    private long linksPanelLastUpdate = -1;
    /**
     * The component for detail frame ID 0. manageDetail lays it out once and then returns it. The
     * constructor replaces this initial instance with a fresh one.
     */
    public ProgressBarLabel detailPage = new ProgressBarLabel();
    /**
     * Guards the one-time setup of detailPage. Once it is true, further ID 0 frames are ignored
     * and manageDetail returns null for them.
     */
    public boolean detailPageInit = false;
    /**
     * These four intervals are copied from RECTINTERVAL, INFOSINTERVAL, DETAILSINTERVAL and
     * GRAPHSINTERVAL by manageInitPDU. This class stores them but never reads them.
     */
    public int intervalRect;
    public int intervalInfos;
    public int intervalDetails;
    public int intervalGraphs;
    /**
     * Stays black until an init frame supplies BGCOLOR.
     */
    public Color backgroundColor = Color.BLACK;
    public Color blinkRectColor;
    /**
     * Rect labels are keyed by the frame's ID field. manageDetails looks them up by its RECTID
     * field, so a details frame only reaches a rect whose ID equals that RECTID.
     */
    public final ConcurrentMap<Integer, RectNhdsLabel> rect = new ConcurrentHashMap<Integer, RectNhdsLabel>(10);
    private final ConcurrentMap<Integer, InfosPanel> infos = new ConcurrentHashMap<Integer, InfosPanel>(10);
    /**
     * Scrolling info panels live apart from the static ones in infos. The same ID can therefore
     * exist in both maps, selected by the DEFIL flag of each frame.
     */
    private final ConcurrentMap<Integer, ScrollingInfosPanel> scrollinginfos = new ConcurrentHashMap<Integer, ScrollingInfosPanel>(1);
    /**
     * Keyed by the detail frame ID minus one. ID 0 is handled separately through detailPage.
     */
    public final ConcurrentMap<Integer, DetailsNhdsLabel> details = new ConcurrentHashMap<Integer, DetailsNhdsLabel>(0);
    private final ConcurrentMap<Integer, CGraph> graphs = new ConcurrentHashMap<Integer, CGraph>(0);
    private final ConcurrentMap<Integer, Link> links = new ConcurrentHashMap<Integer, Link>(0);
    private final ConcurrentMap<Integer, Widget> widgets = new ConcurrentHashMap<Integer, Widget>(0);
    private final ConcurrentMap<Integer, TrafficLights> nla = new ConcurrentHashMap<Integer, TrafficLights>(0);
    private final ConcurrentMap<Integer, DrawComponent> draw = new ConcurrentHashMap<Integer, DrawComponent>(0);
    /**
     * The String-keyed maps use the raw ID text without decoding, so "1" and "0x1" name two
     * different entries here. The Integer-keyed maps decode both to the same key.
     */
    private final ConcurrentMap<String, AgendaPanel> agendaMap = new ConcurrentHashMap<String, AgendaPanel>(0);
    private final ConcurrentMap<String, EventLogZoneModel> logZoneMap = new ConcurrentHashMap<String, EventLogZoneModel>(0);
    private final ConcurrentMap<String, EventLogZonePanel> logZonePanelMap = new ConcurrentHashMap<String, EventLogZonePanel>(0);
    /**
     * Not final, because purgeStackElementMap replaces the whole map with a filtered copy. Code
     * holding an older reference keeps seeing the unfiltered map.
     */
    private HashMap<String, ElementModel> stackElementMap = new HashMap<String, ElementModel>(0);
    private HashMap<String, StackPanel> stackPanelsMap = new HashMap<String, StackPanel>(0);
    private final ConcurrentMap<String, StackModel> stackMap = new ConcurrentHashMap<String, StackModel>(0);

    /**
     * timelineMap holds the started containers. timelineModels is passed to the config parser,
     * which fills it with the models that the updater thread later refreshes by channel id.
     */
    private final ConcurrentMap<String, TimelineContainer> timelineMap = new ConcurrentHashMap<String, TimelineContainer>(0);
    private final ConcurrentMap<String, TimelineModel> timelineModels = new ConcurrentHashMap<String, TimelineModel>(0);

    private final ConcurrentMap<String, TimeLineAlertZoneController> timelineAlertZoneControllerMap = new ConcurrentHashMap<String, TimeLineAlertZoneController>();
    /**
     * Created on the first timeline data frame and discarded by clean(). The next data frame after
     * clean() starts a new thread.
     */
    private TimelineModelUpdater timelineModelUpdater = null;
    /**
     * Owns the controllers and models of the conductor train zones. The News, Signal, Asrun and
     * Airspeed data handlers all delegate to it.
     */
    private final ConductorTrainManager conductorTrainManager = new ConductorTrainManager();

    /**
     * {@link EventBoardController} Map.
     */
    private final ConcurrentMap<String, EventBoardController> eventBoardControllerMap = new ConcurrentHashMap<String, EventBoardController>(0);

    /**
     * {@link EventGroupSummariesController} Map.
     */
    private final ConcurrentMap<String, EventGroupSummariesController> eventGroupSummariesControllerMap = new ConcurrentHashMap<String, EventGroupSummariesController>(0);
    /**
     * {@link EventGroupCountersController} Map.
     */
    private final ConcurrentMap<String, EventGroupCountersController> eventGroupCountersControllerMap = new ConcurrentHashMap<String, EventGroupCountersController>(0);


    /**
     * {@link WorkflowSubtitleAlertsController} Map.
     */
    private final ConcurrentMap<String, WorkflowSubtitleAlertsController> workflowSubtitleAlertsControllerMap = new ConcurrentHashMap<String, WorkflowSubtitleAlertsController>(0);


    /**
     * The drop and drag TV5 panels are created once per decoded ID. resetTV5 restores them.
     */
    private final ConcurrentMap<Integer, DropTV5Panel> droptv5 = new ConcurrentHashMap<Integer, DropTV5Panel>(0);
    private final ConcurrentMap<Integer, DragTV5Panel> dragtv5 = new ConcurrentHashMap<Integer, DragTV5Panel>(0);

    /**
     * These four constants are passed unchanged to AgendaModel and AgendaPanel by
     * manageAgendaPanel.
     */
    public static final int NUMBER_OF_DAYS_IN_PAST = 1;
    public static final int NUMBER_OF_DAYS_IN_FUTURE = 5;
    public static final int SCALE_HOUR = 128;
    public static final int ARC_RECT = 16;

    /**
     * Constructor.
     * 
     * @param controller NHDSController
     * @throws InvocationTargetException
     * @throws InterruptedException
     */
    public NHDSModel(NHDSController controller) throws InvocationTargetException, InterruptedException {
        // The controller is kept for two uses: AgendaPanel receives it through getController(),
        // and NLA click handlers send their action UUID through it.
        _controller = controller;
        detailPage = new ProgressBarLabel();
        // One ArrowLinkPanel is shared by every Link that manageLink creates. Each link draws onto
        // it, and clean() clears it.
        linksPanel = new ArrowLinkPanel();
    }

    /**
     * Returns the shared panel on which all links draw.
     */
    public ArrowLinkPanel getLinkPanel() {
        return linksPanel;
    }

    /**
     * Initialize and start the detailsManager.
     */
    public void startDetailsManager() {
        // Stopping any previous thread first means at most one details thread started by this
        // model runs at a time.
        stopDetailsManager();
        detailsManager = new DetailsController(this);
        // Starts the thread, which was constructed with this model as its data source.
        detailsManager.start();
    }

    /**
     * Stop and nullify the detailsManager.
     */
    public void stopDetailsManager() {
        if (detailsManager != null) {
            // stopThread() alone may not wake a thread that is sleeping or waiting. The interrupt
            // that follows makes it return promptly, and the field is then nulled so manageDetail
            // can start a fresh one.
            detailsManager.stopThread();
            detailsManager.interrupt();
            detailsManager = null;
        }
    }

    /**
     * Makes every drag panel visible again and resets every drop panel. It does not recreate them
     * or change their bounds.
     */
    public void resetTV5() {
        for (DragTV5Panel dtp : dragtv5.values()) {
            dtp.setVisible(true);
        }
        for (DropTV5Panel dtp : droptv5.values()) {
            dtp.reset();
        }
    }

    public boolean getDetailsManagerIsAlive() {
        // Requires a started details manager. With no thread running, detailsManager is null and
        // this call throws NullPointerException.
        return detailsManager.isAlive();
    }

    /**
     * Hides all widgets and stops those of a known type.
     */
    public void stopAllWidget() {
        // Each widget is hidden first, then stopped according to its getWidgetType() code. The
        // cast chosen for each code is the class this model creates for it in manageWidgetPDU.
        if (widgets != null) {
            for (Widget widget : widgets.values()) {
                if (widget != null) {
                    widget.setVisible(false);
                    // Type 1 is cast to CameraPanel2, type 5 to NdsPartnerWidget, type 7 to
                    // ImageViewer and type 8 to NfSiteAppUsageTrendView. Each of them is stopped.
                    if (widget.getWidgetType() == 1) {
                        ((CameraPanel2) widget).stop();
                    }
                    if (widget.getWidgetType() == 5) {
                         ((NdsPartnerWidget) widget).stop();
                    }
                    // vlcPanel widgets are released rather than stopped.
                    if (widget.getWidgetType() == 4) {
                        ((vlcPanel) widget).release();
                    }
                    // Type 3 covers both RSS classes, so instanceof picks the right stop().
                    if (widget.getWidgetType() == 3) {
                        if (widget instanceof RssSimpleJPanel) {
                            ((RssSimpleJPanel) widget).stop();
                        } else if (widget instanceof RssScrollingLabel) {
                            ((RssScrollingLabel) widget).stop();
                        }
                    }
                    if (widget.getWidgetType() == 7) {
                        ((ImageViewer) widget).stop();
                    }
                    if (widget.getWidgetType() == 8) {
                        ((NfSiteAppUsageTrendView) widget).stop();
                    }
                }
                widget = null;
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // Runs clean() when the object is finalized. super.finalize() sits in finally so it
            // still runs if cleanup throws.
            clean();
        } finally {
            super.finalize();
        }
    }

    /**
     * cleaning...
     */
    public void clean() {
        // The order matters. Threads and widgets are stopped before their maps are cleared,
        // because once an entry is removed there is no reference left from which to stop it.
        _log.info("clean() was called!");
        // Stop details manager
        stopDetailsManager();
        // Stop all widgets
        stopAllWidget();
        // The timeline updater is asked to exit before its containers stop, so it does not apply a
        // queued document to models that are about to be cleared.
        if (timelineModelUpdater != null) {
            timelineModelUpdater.requestExit();
            timelineModelUpdater = null;
        }
        // Each timeline container is stopped before the map is emptied.
        for (TimelineContainer tl : timelineMap.values()) {
            tl.stop();
            tl = null;
        }
        timelineModels.clear();
        timelineMap.clear();
        // Stop all agenda widget
        for (AgendaPanel ap : agendaMap.values()) {
            // Each agenda panel is stopped before the map is emptied.
            ap.stop();
        }
        agendaMap.clear();
        // Clean links panel
        linksPanel.clear();
        // Repainting right after clearing removes the link drawings from the screen at once.
        linksPanel.repaint();
        // Clearing our resources
        infos.clear();
        // Clearing these maps means a later frame with an old ID creates a fresh component instead
        // of updating a removed one.
        droptv5.clear();
        dragtv5.clear();
        details.clear();
        graphs.clear();
        links.clear();
        rect.clear();
        nla.clear();
        timelineAlertZoneControllerMap.clear();
        widgets.clear();
        stackMap.clear();
        stackPanelsMap.clear();
        stackElementMap.clear();

        eventBoardControllerMap.clear();
        // Delegates the cleanup of the conductor train zones to their manager.
        conductorTrainManager.clearControllersAndModels();

        // Each event log panel's inner list and the panel itself are emptied of child components
        // before their maps are dropped.
        for (EventLogZonePanel elzp : logZonePanelMap.values()) {
            elzp.getEventLogPanel().removeAll();
            elzp.removeAll();
        }
        logZonePanelMap.clear();
        logZoneMap.clear();
        // Only a request to the JVM to collect garbage. Its effect is not guaranteed.
        System.gc();
    }

    /**
     * Creates a Link on the first frame with a given ID and updates its colours, dash flags and
     * texts on every frame. A frame without ID is filed under -1. Integer.decode accepts decimal,
     * 0x or # hex, and leading-zero octal, so "010" gives 8.
     */
    public void manageLink(HashMap<String, String> trame) {
        int id = -1;
        if (trame.get("ID") != null) {
            id = Integer.decode(trame.get("ID"));
        }
        // On creation, X, Y, X2, Y2, X3 and Y3 are required. A missing one makes Integer.decode
        // throw before the link is stored.
        if (!links.containsKey(id)) {
            int x1 = Integer.decode(trame.get("X"));
            int y1 = Integer.decode(trame.get("Y"));
            int x2 = Integer.decode(trame.get("X2"));
            int y2 = Integer.decode(trame.get("Y2"));
            int x3 = Integer.decode(trame.get("X3"));
            int y3 = Integer.decode(trame.get("Y3"));
            Link link = new Link(linksPanel, x1, y1, x2, y2, x3, y3);
            links.put(id, link);
            // The text positions and the stroke sizes are optional pairs, each in its own try. A
            // failure in one pair leaves the defaults of that pair and does not affect the other
            // pair.
            try {
                link._InTextPosition = Integer.decode(trame.get("InTextPosition"));
                link._OutTextPosition = Integer.decode(trame.get("OutTextPosition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                link._InStrokeSize = Float.valueOf(trame.get("InStrokeSize"));
                link._OutStrokeSize = Float.valueOf(trame.get("OutStrokeSize"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each colour and dash key is applied only when present, so a frame can change a single
        // attribute and leave the others as they were.
        if (links.containsKey(id)) {
            if (trame.get("InArrowColor") != null) {
                links.get(id)._InArrowColor = Color.decode(trame.get("InArrowColor"));
            }
            if (trame.get("OutArrowColor") != null) {
                links.get(id)._OutArrowColor = Color.decode(trame.get("OutArrowColor"));
            }
            if (trame.get("InDashed") != null) {
                links.get(id)._InArrowDashed = Boolean.parseBoolean(trame.get("InDashed"));
            }
            if (trame.get("OutDashed") != null) {
                links.get(id)._OutArrowDashed = Boolean.parseBoolean(trame.get("OutDashed"));
            }
            if (trame.get("InArrowTextColor") != null) {
                links.get(id)._InArrowTextColor = Color.decode(trame.get("InArrowTextColor"));
            }
            if (trame.get("OutArrowTextColor") != null) {
                links.get(id)._OutArrowTextColor = Color.decode(trame.get("OutArrowTextColor"));
            }
            if (trame.get("InBorderColor") != null) {
                links.get(id)._InBorderColor = Color.decode(trame.get("InBorderColor"));
            }
            if (trame.get("OutBorderColor") != null) {
                links.get(id)._OutBorderColor = Color.decode(trame.get("OutBorderColor"));
            }
            // The three texts are assigned unconditionally, so a frame that omits one of them sets
            // that text to null.
            links.get(id)._text = trame.get("TEXT");
            links.get(id)._InArrowText = trame.get("InArrowText");
            links.get(id)._OutArrowText = trame.get("OutArrowText");
            links.get(id).refresh();
            // Every frame refreshes its link, but the shared panel repaints at most once in any
            // 5000 ms window. linksPanelLastUpdate starts at -1, so the first call repaints.
            // Updates at 0 s, 2 s and 6 s repaint at 0 s and 6 s only.
            if (System.currentTimeMillis() - linksPanelLastUpdate > 5 * 1000) {
                linksPanelLastUpdate = System.currentTimeMillis();
                linksPanel.repaint();
            }
        }
    }

    /**
     * Creates a CGraph once per ID and returns it only on that first frame; later frames return
     * null. On every frame the status colour, status text, GRAPHDATA and DATA are refreshed and
     * createOrUpdate() rebuilds the graph.
     */
    public NDSObject manageGraph(HashMap<String, String> trame) {
        NDSObject retour = null;
        int id = -1;
        if (trame.get("ID") != null) {
            id = Integer.decode(trame.get("ID"));
        }
        // Layout keys are applied only on creation. Bounds are set only when X, Y, WIDTH and
        // HEIGHT are all present, and the layer falls back to 1 without LAYER.
        if (!graphs.containsKey(id)) {
            graphs.put(id, new CGraph());
            retour = graphs.get(id);
            graphs.get(id).m_iId = id;
            graphs.get(id).m_iLayer = 1;
            graphs.get(id).m_sIconFilename = trame.get("ICON");
            graphs.get(id).m_sGraphType = trame.get("GRAPHTYPE");

            if (trame.get("FONT") != null) {
                graphs.get(id).setFont(Font.decode(trame.get("FONT")));
            }
            if ((trame.get("X") != null) && (trame.get("Y") != null) && (trame.get("WIDTH") != null) && (trame.get("HEIGHT") != null)) {
                graphs.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")), Integer.decode(trame.get("WIDTH")),
                        Integer.decode(trame.get("HEIGHT")));
            }
            if (trame.get("LAYER") != null) {
                graphs.get(id).m_iLayer = Integer.valueOf(trame.get("LAYER"));
            }
            if (trame.get("DEFIL") != null) {
                graphs.get(id).m_bDefil = Boolean.valueOf(trame.get("DEFIL"));
            }
            if (trame.get("TEXT") != null) {
                graphs.get(id).m_sText = NDSv3Protocol.replaceDateByLocalDate(trame.get("TEXT"));
            }
            if (trame.get("HALIGNEMENT") != null) {
                graphs.get(id).m_iHAlignement = Integer.decode(trame.get("HALIGNEMENT"));
            }
            if (trame.get("VALIGNEMENT") != null) {
                graphs.get(id).m_iVAlignement = Integer.decode(trame.get("VALIGNEMENT"));
            }
            if (trame.get("FOREGROUND1") != null) {
                graphs.get(id).m_cForeground = Color.decode(trame.get("FOREGROUND1"));
            }
            if (trame.get("GRAPHDURATION") != null) {
                graphs.get(id).m_iDuration = Integer.parseInt(trame.get("GRAPHDURATION"));
            }
            // The graph is made visible only after its layout fields have been set.
            graphs.get(id).setVisible(true);
        }
        // This condition always holds at this point, so the lowercase color and status keys and
        // the data keys apply to new and existing graphs alike.
        if (graphs.containsKey(id)) {
            if (trame.get("color") != null) {
                graphs.get(id).m_cColor = Color.decode(trame.get("color"));
            }
            if (trame.get("status") != null) {
                graphs.get(id).m_sStatus = trame.get("status");
            }
            // GRAPHDATA and DATA are copied even when absent, which replaces earlier values with
            // null before createOrUpdate() runs.
            graphs.get(id).m_sData = trame.get("GRAPHDATA");
            graphs.get(id).xml = trame.get("DATA");
            graphs.get(id).createOrUpdate();
        }
        return retour;
    }

    /**
     * Copies SLA and detail text from a details frame onto the rect whose ID equals RECTID. Frames
     * for unknown rects, or without RECTID (which gives -1), change nothing.
     */
    public void manageDetails(HashMap<String, String> trame) {
        int rec_id = -1;
        if (trame.get("RECTID") != null) {
            rec_id = Integer.decode(trame.get("RECTID"));
        }
        // The SLA strings are stored first, then the two dates are rewritten by
        // replaceDateByLocalDate when present.
        if (rect.containsKey(rec_id)) {
            rect.get(rec_id).m_SLA_ExecutionDate = trame.get("SLA_EXECUTIONDATE");
            rect.get(rec_id).m_SLA_ExecutionText = trame.get("SLA_EXECUTIONTEXT");
            rect.get(rec_id).m_SLA_ExecutionComment = trame.get("SLA_EXECUTIONCOMMENT");
            rect.get(rec_id).m_SLA_ReactionDate = trame.get("SLA_REACTIONDATE");
            rect.get(rec_id).m_SLA_ReactionText = trame.get("SLA_REACTIONTEXT");
            rect.get(rec_id).m_SLA_TotalTime = trame.get("DETAILSTOTALTIME");
            if (rect.get(rec_id).m_SLA_ExecutionDate != null) {
                rect.get(rec_id).m_SLA_ExecutionDate = NDSv3Protocol.replaceDateByLocalDate(rect.get(rec_id).m_SLA_ExecutionDate);
            }
            if (rect.get(rec_id).m_SLA_ReactionDate != null) {
                rect.get(rec_id).m_SLA_ReactionDate = NDSv3Protocol.replaceDateByLocalDate(rect.get(rec_id).m_SLA_ReactionDate);
            }
            if (trame.get("DETAILSACKNOWLEDGED") != null) {
                rect.get(rec_id).m_isAcknowledged = Boolean.parseBoolean(trame.get("DETAILSACKNOWLEDGED"));
            }
            if (trame.get("DETAILSINFO") != null) {
                // DETAILSINFO is wrapped in html and its literal backslash-n sequences become line
                // breaks. A frame value of a\nb, written with a real backslash, becomes
                // "<html>a<br/>b</html>".
                rect.get(rec_id).m_info = "<html>" + trame.get("DETAILSINFO") + "</html>";
                rect.get(rec_id).m_info = NDSv3Protocol.replaceDateByLocalDate(rect.get(rec_id).m_info);
                rect.get(rec_id).m_info = rect.get(rec_id).m_info.replace("\\n", "<br/>");
                // When a non-empty execution comment exists, the tooltip shows it, converted the
                // same way. Otherwise the tooltip shows the info text.
                if (rect.get(rec_id).m_SLA_ExecutionComment != null && !rect.get(rec_id).m_SLA_ExecutionComment.isEmpty()) {
                    rect.get(rec_id).m_SLA_ExecutionComment = NDSv3Protocol.replaceDateByLocalDate(rect.get(rec_id).m_SLA_ExecutionComment);
                    rect.get(rec_id).m_SLA_ExecutionComment = "<html>" + rect.get(rec_id).m_SLA_ExecutionComment.replace("\\n", "<br/>") + "</html>";
                    rect.get(rec_id).setToolTipText(rect.get(rec_id).m_SLA_ExecutionComment);
                } else {
                    rect.get(rec_id).setToolTipText(rect.get(rec_id).m_info);
                }
            } else {
                // Without DETAILSINFO the info shows a fixed message and the tooltip becomes empty
                // text.
                rect.get(rec_id).m_info = "<html>Sorry, no informations are available</html>";
                rect.get(rec_id).setToolTipText("");
            }
            // Both progress values are parsed in one try. If the execution value is missing or not
            // a number, parseInt throws and the reaction progress is left unchanged as well.
            try {
                rect.get(rec_id).m_SLA_ExecutionProgress = Integer.parseInt(trame.get("SLA_EXECUTIONPROGRESS"));
                rect.get(rec_id).m_SLA_ReactionProgress = Integer.parseInt(trame.get("SLA_REACTIONPROGRESS"));
            } catch (final NumberFormatException e) {
                _log.debug("Detail treatment error", e);
            }
        }
    }

    /**
     * Detail ID 0 configures the shared detailPage once and returns it. Any other ID creates a
     * hidden DetailsNhdsLabel once and returns it. Repeated frames return null, and the
     * startDetailsController argument is not read.
     */
    public JComponent manageDetail(HashMap<String, String> trame, boolean startDetailsController) throws InvocationTargetException, InterruptedException {
        int id = -1;
        if (trame.get("ID") != null) {
            id = Integer.decode(trame.get("ID"));
        }
        // On the first ID 0 frame, FONT, both alignments, both text positions and the four bounds
        // keys are required. A missing numeric key makes Integer.decode throw before
        // detailPageInit is set.
        if (id == 0) {
            if (!detailPageInit) {
                Font font = Font.decode(trame.get("FONT"));
                int ha = Integer.decode(trame.get("HALIGNEMENT"));
                int ht = Integer.decode(trame.get("HTEXTPOSITION"));
                int va = Integer.decode(trame.get("VALIGNEMENT"));
                int vt = Integer.decode(trame.get("VTEXTPOSITION"));
                Rectangle bounds = new Rectangle(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                        Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                detailPage.setGradientColor2(Color.DARK_GRAY);
                NHDSViewSwingUpdates.updateDetailsPage(detailPage, font, bounds, ha, ht, va, vt, Color.black, Color.black);
                detailPageInit = true;
                return detailPage;
            }
        } else {
            // Frame IDs are shifted down by one, so detail ID 3 is stored under key 2 and ID 1
            // under key 0. The label starts hidden.
            if (!details.containsKey(id - 1)) {
                details.put(id - 1, new DetailsNhdsLabel());
                Rectangle bounds = new Rectangle(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                        Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                details.get(id - 1).setVisible(false);
                NHDSViewSwingUpdates.updateDetail(details.get(id - 1), bounds);
                // The first detail label starts the details thread unless one is already running.
                if (detailsManager == null) {
                    _log.info("Start details thread");
                    startDetailsManager();
                }
                return details.get(id - 1);
            }
        }
        return null;
    }

    /**
     * DEFIL picks the map. A missing or non-true value gives false and a static InfosPanel; true
     * gives a ScrollingInfosPanel. New panels are returned after full setup, and existing ones
     * only get new TEXT and a repaint, returning null.
     */
    public JComponent manageInfos(HashMap<String, String> trame) throws InvocationTargetException, InterruptedException {
        int id = -1;
        if (trame.get("ID") != null) {
            id = Integer.decode(trame.get("ID"));
        }
        // Boolean.valueOf accepts "true" in any case and treats null or any other value as false.
        boolean defil = Boolean.valueOf(trame.get("DEFIL"));
        if (defil) {
            ScrollingInfosPanel retunedObject = scrollinginfos.get(id);
            if (retunedObject == null) {
                retunedObject = new ScrollingInfosPanel(this);
                scrollinginfos.put(id, retunedObject);
                subManageScrollingInfos(retunedObject, trame);
                return retunedObject;
            } else {
                // On updates only TEXT changes. Layout, colours and borders keep the values set on
                // the first frame.
                retunedObject.setText(NDSv3Protocol.replaceDateByLocalDate(trame.get("TEXT")));
                retunedObject.repaint();
            }
        } else {
            InfosPanel retunedObject = infos.get(id);
            if (retunedObject == null) {
                retunedObject = new InfosPanel(this, defil);
                infos.put(id, retunedObject);
                subManageInfos(retunedObject, trame);
                return retunedObject;
            } else {
                retunedObject.setText(NDSv3Protocol.replaceDateByLocalDate(trame.get("TEXT")));
                retunedObject.repaint();
            }
        }
        return null;
    }

    /**
     * Copies every layout and colour field from the frame onto a new scrolling panel. HALIGNEMENT,
     * HTEXTPOSITION, VALIGNEMENT, VTEXTPOSITION, LAYER, FONT, OPAQUE and the four bounds keys must
     * be present, or a decode, replace or equals call throws.
     */
    public void subManageScrollingInfos(ScrollingInfosPanel object, HashMap<String, String> trame) throws InvocationTargetException, InterruptedException {
        // The second colour pair is kept in fields. The first pair goes through setForeground and
        // setBackground below.
        object.m_ColForeground2 = Tools.getColor(trame.get("FOREGROUND2"));
        object.m_ColBackground2 = Tools.getColor(trame.get("BACKGROUND2"));
        object.m_iHAlignement = Integer.decode(trame.get("HALIGNEMENT"));
        object.m_iHTextPosition = Integer.decode(trame.get("HTEXTPOSITION"));
        object.m_iVAlignement = Integer.decode(trame.get("VALIGNEMENT"));
        object.m_iVTextPosition = Integer.decode(trame.get("VTEXTPOSITION"));
        object.m_iLayer = Integer.valueOf(trame.get("LAYER"));
        object.m_sIconFilename = trame.get("ICON");
        // on macOS, the 'arial' font is replaced by 'dialog'
        String fontStr = trame.get("FONT");
        // On macOS "arial" in the font text becomes "dialog" before Font.decode.
        if (OperatingSystem.is_OS_MAC)
           fontStr = fontStr.replace("arial", "dialog");
        object.setFont(Font.decode(fontStr));
        object.setForeground(Tools.getColor(trame.get("FOREGROUND1")));
        String opaque = trame.get("OPAQUE");
        // Only the exact strings "1" and "true" make the panel opaque. "TRUE", "yes" and "0" all
        // leave it transparent.
        if (opaque.equals("1") || opaque.equals("true")) {
            object.setOpaque(true);
        } else {
            object.setOpaque(false);
        }
        object.setBackground(Tools.getColor(trame.get("BACKGROUND1")));
        object.setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")), Integer.decode(trame.get("WIDTH")),
                Integer.decode(trame.get("HEIGHT")));
        object.setVisible(true);
        // border_size is decoded whenever border_type is present. A type other than "line" or
        // "work_in_progress" adds no border.
        if (trame.get("border_type") != null) {
            int size = Integer.decode(trame.get("border_size"));
            if (trame.get("border_type").equals("line")) {
                object.setBorder(BorderFactory.createLineBorder(Color.gray, size));
            } else if (trame.get("border_type").equals("work_in_progress")) {
                object.setBorder(new DashedBorder(size, Color.DARK_GRAY, Color.yellow.darker(), new float[] { 20.0f, 20.0f }));
            }
        }
        // A panel with an ACTIONUUID stores the action and shows a hand cursor.
        String action = trame.get("ACTIONUUID");
        if (action != null) {
            object.setAction(action);
            object.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
        }
        object.setText(NDSv3Protocol.replaceDateByLocalDate(trame.get("TEXT")));
        object.invalidate();
    }

    /**
     * Same setup as subManageScrollingInfos, except that alignment and text positions go to the
     * label's own setters, no second colour pair is read, and the icon path is prefixed with
     * global.imagePath.
     */
    public void subManageInfos(InfosPanel object, HashMap<String, String> trame) throws InvocationTargetException, InterruptedException {
        object.setHorizontalAlignment(Integer.decode(trame.get("HALIGNEMENT")));
        object.setHorizontalTextPosition(Integer.decode(trame.get("HTEXTPOSITION")));
        object.setVerticalAlignment(Integer.decode(trame.get("VALIGNEMENT")));
        object.setVerticalTextPosition(Integer.decode(trame.get("VTEXTPOSITION")));
        // global.imagePath is prepended even when ICON is absent, in which case the text "null" is
        // appended to the path.
        object.setImage(global.imagePath + trame.get("ICON"));
        object.m_iLayer = Integer.valueOf(trame.get("LAYER"));
        // on macOS, the 'arial' font is replaced by 'dialog'
        String fontStr = trame.get("FONT");
        if (OperatingSystem.is_OS_MAC) 
           fontStr = fontStr.replace("arial", "dialog");
        object.setFont(Font.decode(fontStr));
        object.setForeground(Tools.getColor(trame.get("FOREGROUND1")));
        String opaque = trame.get("OPAQUE");
        if (opaque.equals("1") || opaque.equals("true")) {
            object.setOpaque(true);
        } else {
            object.setOpaque(false);
        }
        object.setBackground(Tools.getColor(trame.get("BACKGROUND1")));
        object.setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")), Integer.decode(trame.get("WIDTH")),
                Integer.decode(trame.get("HEIGHT")));
        object.setVisible(true);
        if (trame.get("border_type") != null) {
            int size = Integer.decode(trame.get("border_size"));
            if (trame.get("border_type").equals("line")) {
                object.setBorder(BorderFactory.createLineBorder(Color.gray, size));
            } else if (trame.get("border_type").equals("work_in_progress")) {
                object.setBorder(new DashedBorder(size, Color.DARK_GRAY, Color.yellow.darker(), new float[] { 20.0f, 20.0f }));
            }
        }
        String action = trame.get("ACTIONUUID");
        if (action != null) {
            object.setAction(action);
            object.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
        }
        object.setText(NDSv3Protocol.replaceDateByLocalDate(trame.get("TEXT")));
        object.invalidate();
    }

    /**
     * Creates a DropTV5Panel once per ID with a fixed dark grey opaque background and returns it
     * only then. Later frames return null and change nothing.
     */
    public JComponent manageDropTV5(HashMap<String, String> trame) {
        DropTV5Panel retour = null;
        int id = -1;
        if (trame.get("ID") != null) {
            id = Integer.decode(trame.get("ID"));
        }
        if (!droptv5.containsKey(id)) {
            droptv5.put(id, new DropTV5Panel(this));
            retour = droptv5.get(id);
            droptv5.get(id).setFont(Font.decode(trame.get("FONT")));
            droptv5.get(id).setForeground(Tools.getColor(trame.get("FOREGROUND1")));
            droptv5.get(id).setOpaque(true);
            droptv5.get(id).setBackground(new Color(0x40, 0x40, 0x40));// 64
            droptv5.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                    Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
            droptv5.get(id).setVisible(true);
            // DATA, when present, must be XML whose root has an "actions" child that is handed to
            // the panel. A parse failure is logged and the panel is kept without actions.
            final String actions = trame.get("DATA");
            try {
                if (actions != null) {
                    droptv5.get(id).setActions(Xml2Utils.getRootElement(actions).getChild("actions"));
                }
            } catch (JDOMException e) {
                _log.error("Actions", e);
            } catch (IOException e) {
                _log.error("Actions", e);
            }

        }
        return retour;
    }

    /**
     * Creates a transparent DragTV5Panel once per ID, with its icon loaded from global.imagePath
     * plus backImage. Later frames return null and change nothing.
     */
    public JComponent manageDragTV5(HashMap<String, String> trame) {
        DragTV5Panel retour = null;
        int id = -1;
        if (trame.get("ID") != null) {
            id = Integer.decode(trame.get("ID"));
        }
        if (!dragtv5.containsKey(id)) {
            dragtv5.put(id, new DragTV5Panel());
            retour = dragtv5.get(id);
            dragtv5.get(id).setFont(Font.decode(trame.get("FONT")));
            dragtv5.get(id).setForeground(Tools.getColor(trame.get("FOREGROUND1")));
            dragtv5.get(id).setOpaque(false);
            dragtv5.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                    Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
            dragtv5.get(id).setVisible(true);
            // The icon path is built even when backImage is missing.
            dragtv5.get(id).setIcon(new ImageIcon(global.imagePath + trame.get("backImage")));
        }
        return retour;
    }

    /**
     * Builds a StackModel and StackPanel once per raw ID string and registers both. Later frames
     * return null. The elements inside the stacks come from separate stack element frames through
     * loadStackElements.
     */
    public JComponent manageStackPanel(HashMap<String, String> trame) {
        StackPanel retour = null;
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }
        // ZONE_NB_RECT gives the maximum number of elements and is required together with the four
        // bounds keys.
        if (!stackMap.containsKey(id)) {
            String title = trame.get("TEXT");
            Font titleFont = Font.decode(trame.get("FONT"));
            int maxElements = Integer.decode(trame.get("ZONE_NB_RECT"));
            int xPosition = Integer.decode(trame.get("X"));
            int yPosition = Integer.decode(trame.get("Y"));
            int panelWidth = Integer.decode(trame.get("WIDTH"));
            int panelHeight = Integer.decode(trame.get("HEIGHT"));
            Color backgroundColor = null;
            // The background is optional. Without BACKGROUND1 the model receives null.
            if (trame.get("BACKGROUND1") != null) {
                backgroundColor = Color.decode(trame.get("BACKGROUND1"));
            }
            Color borderColor = Color.LIGHT_GRAY;
            int borderThickness = 1;
            Color titleColor = Color.white;

            // Border colour, thickness and title colour are fixed here rather than read from the
            // frame.
            StackModel stackModel = new StackModel(id, title, titleColor, titleFont, maxElements, xPosition, yPosition, panelWidth,
                    panelHeight, backgroundColor, borderColor, borderThickness);

            stackMap.put(id, stackModel);
            retour = new StackPanel(stackModel);
            stackPanelsMap.put(id, retour);
            retour.setOpaque(false);
            // initComponents() runs only after the panel has been made non-opaque.
            retour.initComponents();

        }
        return retour;
    }

    /**
     * Creates one TimeLineAlertZoneController per ID from the layout keys and the DATA config. A
     * frame without DATA creates nothing and returns null, so a later frame for that ID can still
     * create the zone.
     */
    public JComponent manageTimelineAlertContainer(HashMap<String, String> trame) {
        JComponent retour = null;
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }

        if (!timelineAlertZoneControllerMap.containsKey(id)) {
            int x = Integer.decode(trame.get("X"));
            int y = Integer.decode(trame.get("Y"));
            int width = Integer.decode(trame.get("WIDTH"));
            int height = Integer.decode(trame.get("HEIGHT"));
            boolean opaque = Boolean.parseBoolean(trame.get("OPAQUE"));
            Font font = Font.decode(trame.get("FONT"));
            String labelText = trame.get("TEXT");
            String xml = trame.get("DATA");
            if (xml != null) {
                TimelineAlertConfigParser configParser = new TimelineAlertConfigParser();
                final TimelineAlertZoneConfigModel model = configParser.parseConfig(x, y, width, height, opaque, font, labelText, xml);
                timelineAlertZoneControllerMap.put(id, new TimeLineAlertZoneController(model));
                retour = timelineAlertZoneControllerMap.get(id).getView();
            }

        }
        return retour;
    }

    /**
     * Parses DATA once and hands the same element list to every alert zone controller. Any
     * exception is printed and the frame is otherwise ignored.
     */
    public void manageTimelineAlertData(HashMap<String, String> trame) {

        String xml = trame.get("DATA");
        if (xml == null) {
            return;
        }

        try {
            TimelineAlertParser dataParser = new TimelineAlertParser();
            ArrayList<TimelineAlertModel> elementsList = dataParser.parse(xml);
            for (TimeLineAlertZoneController controller : timelineAlertZoneControllerMap.values()) {
                controller.updateData(elementsList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a fresh config for every frame and lets the manager decide whether to create or
     * update the zone for this ID. The returned component comes from the manager. Opacity is
     * always true here.
     */
    public JComponent manageConductorTrainContainer(HashMap<String, String> trame) {
        _log.debug("received ConductorTrainContainer frame : {}",trame);
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }
        

        int x = Integer.decode(trame.get("X"));
        int y = Integer.decode(trame.get("Y"));
        int width = Integer.decode(trame.get("WIDTH"));
        int height = Integer.decode(trame.get("HEIGHT"));
        boolean opaque = true;
        Font font = Font.decode(trame.get("FONT"));
        String labelText = trame.get("TEXT");

        ZoneConfigModel configModel = ZoneConfigModelParser.parseConfig(x, y, width, height, opaque, font, labelText, trame.get("DATA"));
        // DATA may be null and is passed to the parser unchanged.
        return conductorTrainManager.setConfigModel(id, configModel);
    }
    
    /**
     * This and the three handlers below only log and forward DATA, null included, to the matching
     * handler of the conductor train manager.
     */
    public void manageNewsConductorData(HashMap<String, String> trame) {
        _log.debug("received NewsConductorData frame : {}",trame);
        
        conductorTrainManager.handleNewsConductorData(trame.get("DATA"));
        
        
    }
    
    public void manageNewsSignalMessage(HashMap<String, String> trame) {
        _log.debug("received NewsSignalMessage frame : {}",trame);
        conductorTrainManager.handleNewsSignalMessage(trame.get("DATA"));
        
       
        
    }
    
    public void manageAsrunMessage(HashMap<String, String> trame) {
        _log.debug("received AsrunMessage frame : {}",trame);
        conductorTrainManager.handleAsrunMessage(trame.get("DATA"));
        
       
        
    }
    
    public void manageAirspeedFileSizeUpdateMessage(HashMap<String, String> trame) {
        _log.debug("received AirspeedFileSizeUpdateMessage frame : {}",trame);
        conductorTrainManager.handleAirspeedFileSizeUpdateMessage(trame.get("DATA"));
        
    }
    
    
    /**
     * Returns a new plain JPanel with a white border at the frame's bounds on every call. Nothing
     * is stored or registered.
     */
    public JComponent manageConductorAlertsContainer(HashMap<String, String> trame) {
        _log.debug("received ConductorAlertsContainer frame:  {}",trame);
        int x = Integer.decode(trame.get("X"));
        int y = Integer.decode(trame.get("Y"));
        int width = Integer.decode(trame.get("WIDTH"));
        int height = Integer.decode(trame.get("HEIGHT"));
        
        
        JPanel container = new JPanel();
        container.setBounds(x, y, width, height);
        container.setBorder(BorderFactory.createLineBorder(Color.WHITE));
         
        
        return container;
    }

    public void manageConductorAlertsData(HashMap<String, String> trame) {
    }

    /**
     * 
     * @param trame Map of key,values
     * @return
     */
    public JComponent manageEventBoardContainer(HashMap<String, String> trame) {

        // Parses the config on every frame and then either creates the controller or updates its
        // config. Unlike most manage* methods, it returns the view on updates as well, so the
        // caller receives a non-null component each time.
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }

        int x = Integer.decode(trame.get("X"));
        int y = Integer.decode(trame.get("Y"));
        int width = Integer.decode(trame.get("WIDTH"));
        int height = Integer.decode(trame.get("HEIGHT"));
        boolean opaque = true;
        Font font = Font.decode(trame.get("FONT"));
        String labelText = trame.get("TEXT");

        EventBoardModel configModel;
        String xml = trame.get("DATA");

        // A new parser per frame. The XML in DATA, which may be null, goes to the parser
        // unchanged.
        EventBoardConfigParser eventBoardConfigParser = new EventBoardConfigParser();
        configModel = eventBoardConfigParser.parseConfig(x, y, width, height, opaque, font, labelText, xml);
        if (!eventBoardControllerMap.containsKey(id)) {
            // We create the Controller if it doesn't exist
            EventBoardController ebc = new EventBoardController(configModel);
            eventBoardControllerMap.put(id, ebc);
        } else {
            // We update the ConfigModel if the controller already exists
            eventBoardControllerMap.get(id).updateConfigModel(configModel);
        }
        // The lookup after the branch returns the controller that was just created or updated.
        return eventBoardControllerMap.get(id).getView();
    }

    /**
     * 
     * @param trame Map of key,values
     */
    public void manageEventBoardData(HashMap<String, String> trame) {
        // DATA is parsed once per board rather than once per frame, because sorting, severity,
        // level field, time window and purge settings all come from that board's own config.
        String xml = trame.get("DATA");
        if (xml == null) {
            return;
        }
        try {
            EventBoardDataParser dataParser = new EventBoardDataParser();

            // A parse failure on one board stops the loop, so boards later in iteration order keep
            // their old data for this frame.
            for (EventBoardController controller : eventBoardControllerMap.values()) {
                                
                Map<Integer, Set<EventModel>> elementMap = dataParser.parse(
                        xml, 
                        controller.getConfigModel().getFieldForSorting(), 
                        controller.getConfigModel().getEventSortingMode(), 
                        controller.getConfigModel().getSeverity(), 
                        controller.getConfigModel().getFieldForLevel(), 
                        controller.getConfigModel().getTimeWindowFieldReference(),
                        controller.getConfigModel().isSlidingTimeWindow(), 
                        controller.getConfigModel().getTimeWindowUnit(),
                        controller.getConfigModel().getTimeWindowInf(),
                        controller.getConfigModel().getTimeWindowSup(),
                        controller.getConfigModel().getPurgeAfter(),
                        controller.getConfigModel().getPurgeTimeLimitFieldReference());
                
                // Each board receives its own filtered and grouped map.
                controller.updateData(elementMap);
            }

        } catch (XMLStreamException e) {
            _log.error("EventBoard data parsing", e);
        }

    }

    /**
     * 
     * @param trame Map of key,values
     * @return
     */
    public JComponent manageEventGroupSummariesContainer(HashMap<String, String> trame) {
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }

        int x = Integer.decode(trame.get("X"));
        int y = Integer.decode(trame.get("Y"));
        int width = Integer.decode(trame.get("WIDTH"));
        int height = Integer.decode(trame.get("HEIGHT"));
        boolean opaque = true;
        Font font = Font.decode(trame.get("FONT"));
        String labelText = trame.get("TEXT");

        EventGroupSummariesConfigModel configModel;
        String xml = trame.get("DATA");

        EventGroupSummariesConfigParser eventGroupSummariesConfigParser = new EventGroupSummariesConfigParser();
        configModel = eventGroupSummariesConfigParser.parseConfig(x, y, width, height, opaque, font, labelText, xml);
        if (!eventGroupSummariesControllerMap.containsKey(id)) {
            // We create the Controller if it doesn't exist
            EventGroupSummariesController egsc = new EventGroupSummariesController(configModel);
            eventGroupSummariesControllerMap.put(id, egsc);
        } else {
            // We update the ConfigModel if the controller already exists
            eventGroupSummariesControllerMap.get(id).updateConfigModel(configModel);
        }
        return eventGroupSummariesControllerMap.get(id).getView();
    }

    /**
     * 
     * @param trame Map of key,values
     */
    public void manageEventGroupSummariesData(HashMap<String, String> trame) {
        // Reuses the event board parser with fixed literals (1, -1 and -1) in the sorting mode,
        // severity and purge positions. The time window field reference serves as the sort field,
        // the time field and the purge reference, and the status id serves as the level field.
        String xml = trame.get("DATA");
        if (xml == null) {
            return;
        }
        try {
            EventBoardDataParser dataParser = new EventBoardDataParser();

            for (EventGroupSummariesController controller : eventGroupSummariesControllerMap.values()) {                
                Map<Integer, Set<EventModel>> elementMap = dataParser.parse(
                        xml, 
                        controller.getConfigModel().getTimeWindowFieldReference(), 
                        1, 
                        -1, 
                        controller.getConfigModel().getStatusId(), 
                        controller.getConfigModel().getTimeWindowFieldReference(),
                        controller.getConfigModel().isSlidingTimeWindow(), 
                        controller.getConfigModel().getTimeWindowUnit(),
                        controller.getConfigModel().getTimeWindowInf(),
                        controller.getConfigModel().getTimeWindowSup(),
                        -1,
                        controller.getConfigModel().getTimeWindowFieldReference());
                
                // Summaries receive their map through updateDataModel, not through updateData.
                controller.updateDataModel(elementMap);
            }

        } catch (XMLStreamException e) {
            _log.error("EventGroupSummaries data parsing", e);
        }
    }

    /**
     * 
     * @param trame Map of key,values
     * @return
     */
    public JComponent manageEventGroupCountersContainer(HashMap<String, String> trame) {
        // Create-or-update like the other event containers, and it returns the view on every
        // frame.
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }

        int x = Integer.decode(trame.get("X"));
        int y = Integer.decode(trame.get("Y"));
        int width = Integer.decode(trame.get("WIDTH"));
        int height = Integer.decode(trame.get("HEIGHT"));
        boolean opaque = true;
        Font font = Font.decode(trame.get("FONT"));
        String labelText = trame.get("TEXT");

        EventGroupCountersZoneConfigModel configModel;
        String xml = trame.get("DATA");
        EventGroupCountersConfigParser eventGroupCountersConfigParser = new EventGroupCountersConfigParser();
        // This parser takes the font before the opaque flag, unlike the board and summaries
        // parsers.
        configModel = eventGroupCountersConfigParser.parseConfig(x, y, width, height, font, opaque, labelText, xml);        
        if (!eventGroupCountersControllerMap.containsKey(id)) {
            // We create the Controller if it doesn't exist
            EventGroupCountersController egcc = new EventGroupCountersController(configModel);
            eventGroupCountersControllerMap.put(id, egcc);
        } else {
            eventGroupCountersControllerMap.get(id).updateConfigModel(configModel);
        }
        return eventGroupCountersControllerMap.get(id).getView();
    }

    /**
     * 
     * @param trame Map of key,values
     */
    public void manageEventGroupCountersData(HashMap<String, String> trame) {
        String xml = trame.get("DATA");
        if (xml == null) {
            return;
        }
        try {
            EventBoardDataParser dataParser = new EventBoardDataParser();

            // Parsed per controller with the same fixed arguments as the summaries, then passed to
            // updateData.
            for (EventGroupCountersController controller : eventGroupCountersControllerMap.values()) {
                Map<Integer, Set<EventModel>> elementMap = dataParser.parse(
                        xml, 
                        controller.getConfigModel().getTimeWindowFieldReference(), 
                        1, 
                        -1, 
                        controller.getConfigModel().getStatusId(), 
                        controller.getConfigModel().getTimeWindowFieldReference(),
                        controller.getConfigModel().isSlidingTimeWindow(), 
                        controller.getConfigModel().getTimeWindowUnit(),
                        controller.getConfigModel().getTimeWindowInf(),
                        controller.getConfigModel().getTimeWindowSup(),
                        -1,
                        controller.getConfigModel().getTimeWindowFieldReference());
                
                controller.updateData(elementMap);
            }

        } catch (XMLStreamException e) {
            _log.error("EventBoard data parsing", e);
        }
    }

    /**
     * 
     * @param trame Map of key,values
     * @return
     */
    public JComponent manageWorkflowSubtitleAlertsContainer(HashMap<String, String> trame) {

        // Create-or-update by raw ID. OPAQUE is read here (missing means false), where the other
        // event containers force true.
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }

        int x = Integer.decode(trame.get("X"));
        int y = Integer.decode(trame.get("Y"));
        int width = Integer.decode(trame.get("WIDTH"));
        int height = Integer.decode(trame.get("HEIGHT"));
        boolean opaque = Boolean.parseBoolean(trame.get("OPAQUE"));
        Font font = Font.decode(trame.get("FONT"));
        String labelText = trame.get("TEXT");

        WorkflowSubtitleAlertsConfigModel configModel;
        String xml = trame.get("DATA");

        WorkflowSubtitleAlertsConfigParser workflowSubtitleAlertsConfigParser = new WorkflowSubtitleAlertsConfigParser();
        configModel = workflowSubtitleAlertsConfigParser.parseConfig(x, y, width, height, opaque, font, labelText, xml);
        if (!workflowSubtitleAlertsControllerMap.containsKey(id)) {
            // We create the Controller if it doesn't exist
            WorkflowSubtitleAlertsController wsac = new WorkflowSubtitleAlertsController(configModel);
            workflowSubtitleAlertsControllerMap.put(id, wsac);
        } else {
            // We update the ConfigModel if the controller already exists
            workflowSubtitleAlertsControllerMap.get(id).updateConfigModel(configModel);
        }
        return workflowSubtitleAlertsControllerMap.get(id).getView();
    }

    /**
     * 
     * @param trame Map of key,values
     */
    public void manageWorkflowSubtitleAlertsData(HashMap<String, String> trame) {
        // Parses DATA into a service group and only acts when its type is "alerts". Each service
        // whose key equals a controller's indicator id becomes a fresh list of ingest models for
        // that controller.
        String xml = trame.get("DATA");
        if (xml == null) {
            return;
        }
        try {
            RichObjectDataParser parser = new RichObjectDataParser();

            RichObjectServiceGroupModel data = parser.parse(xml);

            // A null type makes equals throw NullPointerException, which the XMLStreamException
            // catch does not handle.
            if (data.getType().equals("alerts")) {// We check that the data model is the right one
                for (String serviceKey : data.getServiceMap().keySet()) {
                    for (WorkflowSubtitleAlertsController controller : workflowSubtitleAlertsControllerMap.values()) {
                        // A service that no controller's indicator id matches is dropped. Two
                        // controllers with the same indicator id each get their own list built
                        // from the same elements.
                        if (controller.getConfigModel().getIndicatorId().equals(serviceKey)) {
                            List<WorkflowSubtitleIngestDataModel> ingestModelList = new ArrayList<WorkflowSubtitleIngestDataModel>();
                            for (RichObjectElementModel element : data.getServiceMap().get(serviceKey).getElementList()) {
                                ingestModelList.add(new WorkflowSubtitleIngestDataModel(element));
                            }
                            controller.updateModelData(ingestModelList);
                        }
                    }
                }
            }

        } catch (XMLStreamException e) {
            _log.error("WorkflowSubtitle data parsing", e);
        }
    }

    /**
     * Creates and starts a TimelineContainer once per ID. DATA must be present, and its parser
     * also registers the container's models in timelineModels for the updater thread. Later frames
     * for that ID return null.
     */
    public JComponent manageTimelineContainer(HashMap<String, String> trame) {
        TimelineContainer retour = null;
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }
        // Without DATA nothing is stored, so a later frame with the same ID can still create the
        // container.
        if (id != null && !timelineMap.containsKey(id)) {
            int x = Integer.decode(trame.get("X"));
            int y = Integer.decode(trame.get("Y"));
            int width = Integer.decode(trame.get("WIDTH"));
            int height = Integer.decode(trame.get("HEIGHT"));
            TimelineContainerConfigParser configParser = new TimelineContainerConfigParser();
            String xml = trame.get("DATA");
            if (xml != null) {
                // First we create the containers
                retour = configParser.parseCongig(xml, timelineModels);
                // FONT is optional here and bounds always come from the frame.
                if (trame.get("FONT") != null) {
                    retour.setFont(Font.decode(trame.get("FONT")));
                }
                retour.setBounds(x, y, width, height);
                timelineMap.put(id, retour);
                // The container is started only after it is stored, so clean() can find and stop
                // it.
                retour.start();
            }
        }
        return retour;
    }

    /**
     * Data frames never update timelines on the calling thread. The XML is queued for
     * TimelineModelUpdater, which is created and started on the first frame and then reused.
     */
    public void manageTimelineData(HashMap<String, String> trame) throws JDOMException, IOException {
        String xml = trame.get("DATA");
        if (xml == null) {
            return;
        }
        _log.info("Received timeline model data");
        // Created lazily and started at minimum priority so that timeline parsing yields to other
        // work.
        if (timelineModelUpdater == null) {
            timelineModelUpdater = new TimelineModelUpdater();
            timelineModelUpdater.setPriority(Thread.MIN_PRIORITY);
            // This name replaces the one set in the constructor.
            timelineModelUpdater.setName("TL-TimeLineUpdater");
            timelineModelUpdater.start();
        }
        // The return code of submit is ignored. A document submitted after requestExit() is
        // dropped.
        timelineModelUpdater.submit(xml);
    }

    /**
     * A single worker thread that owns timeline model updates. Documents go through an unbounded
     * blocking deque, and only the newest queued document is applied.
     */
    private final class TimelineModelUpdater extends Thread {

        /**
         * Unbounded, so submit() only blocks on an interrupt and never because the queue is full.
         */
        final BlockingDeque<String> queue = new LinkedBlockingDeque<String>();
        /**
         * Set by requestExit() and checked by run() and submit(). hasExited is set once run() has
         * finished.
         */
        private boolean exitRequested = false;
        private boolean hasExited = false;

        /**
         * Names the thread after its id. manageTimelineData renames it after construction.
         */
        public TimelineModelUpdater() {
            super();
            this.setName("TimelineModelUpdater-" + this.getId());
        }

        /**
         * @param xml XML string
         */
        protected void updateTimelineModel(String xml) {
            // Applies one channels document in two passes. The first marks which models any
            // channel still covers, and the second reloads each channel's events into its matching
            // model.
            _log.debug("{} : Starting timeline model update", NHDSModel.this._id);
            try {
                // Each child of the root element is a channel with an id attribute.
                final Element channels = Xml2Utils.getRootElement(xml);
                // a TimelineModel is up to date only if at least one channel matches it
                for (String timelineId : timelineModels.keySet()) {
                    // Matching is by substring. Timeline "A1" is up to date when any channel id
                    // contains "A1", for example "chan-A1-main". A model that no channel contains
                    // stays false.
                    timelineModels.get(timelineId).setUpToDate(false);
                    for (Element channel : channels.getChildren()){
                        String channelId = channel.getAttributeValue("id");
                        if (channelId.contains(timelineId)) {
                            // set TimelineModel is still up-to-date
                            timelineModels.get(timelineId).setUpToDate(true);
                        }
                    }
                }
                // Every channel is matched against every timeline id. When several ids are
                // substrings of one channel id, the last match in the map's iteration order
                // receives the data.
                for (Element channel : channels.getChildren()) {
                    TimelineModel timelineModel = null;
                    final String channelId = channel.getAttributeValue("id");
                    for (String timelineId : timelineModels.keySet()) {
                        _log.debug(channelId + "-" + timelineId);
                        if (channelId.contains(timelineId)) {
                            timelineModel = timelineModels.get(timelineId);
                        }
                    }
                    // Channels without a matching model are logged and skipped.
                    if (timelineModel == null) {
                        _log.warn("{} : Ignoring data for channel id:{}", NHDSModel.this._id, channelId);
                        continue;
                    }
                    // The model is cleared before loading, so its events become exactly the events
                    // of this channel.
                    timelineModel.clear();
                    int nb = 0;
                    timelineModel.setBackup(Boolean.parseBoolean(channel.getAttributeValue("backup")));
                    timelineModel.setFromCache(Boolean.parseBoolean(channel.getAttributeValue("fromCache")));
                    // Each event is parsed independently. A bad event is logged with its XML and
                    // skipped, and nb counts only the events that were added.
                    for (Element event : channel.getChildren()) {
                        try {
                            timelineModel.addEventFromXml(event);
                            nb++;
                        } catch (Exception e) {
                            _log.warn(Xml2Utils.toString(event));
                            _log.warn("{} Event parsing", NHDSModel.this._id, e);
                        }
                    }
                    // updateEvents() runs once after all events of the channel have been added.
                    timelineModel.updateEvents();
                    _log.info("{} : Done loading data for channel id : " + channelId + " (" + nb + " events processed)", NHDSModel.this._id);
                }
            } catch (JDOMException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _log.debug("{} : Finished timeline model update", NHDSModel.this._id);
        }

        /**
         * Returns 0 when the XML was queued and 1 when exit was already requested or the put was
         * interrupted.
         */
        public int submit(String xml) {
            int res = 1;
            if (!this.exitRequested) {
                try {
                    queue.put(xml);
                    res = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return res;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // The loop ends once exitRequested is set. An InterruptedException alone does not end
            // it.
            String xml = null;

            // requestExit() sets the flag and interrupts the thread. A thread blocked in
            // take() wakes through the ignored InterruptedException, sees the flag and leaves
            // the loop.
            while (!this.exitRequested) {
                try {
                    // Only the newest queued document is processed. take() waits for the oldest
                    // submission and poll() replaces it by each newer one until the queue is
                    // empty, so a burst of frames costs one model update.
                    xml = queue.take();
                    for (String newer; (newer = queue.poll()) != null;)
                        xml = newer;
                    updateTimelineModel(xml);
                } catch (InterruptedException ex) {
                    // ignore
                }
            }
            // Drops documents still queued after exit and then marks the thread as finished.
            queue.clear();
            this.hasExited = true;
        }

        /**
         * Sets the flag before interrupting, so the woken thread sees it at the loop check.
         */
        public void requestExit() {
            this.exitRequested = true;
            this.interrupt();
        }

    }

    /**
     * Creates an AgendaPanel once per raw ID and starts it. On every frame, existing or new, the
     * title and the DATA tasks are loaded into its model and the task panels are rebuilt. Only the
     * creating frame returns the panel.
     */
    public JComponent manageAgendaPanel(HashMap<String, String> trame) {
        AgendaPanel retour = null;
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }
        // A missing TEXT becomes an empty title, because the title is applied on every frame.
        String title = trame.get("TEXT");
        if (title == null) {
            title = "";
        }
        if (!agendaMap.containsKey(id)) {
            int x = Integer.decode(trame.get("X"));
            int y = Integer.decode(trame.get("Y"));
            int width = Integer.decode(trame.get("WIDTH"));
            int height = Integer.decode(trame.get("HEIGHT"));
            String agendaId = trame.get("WIDGETID");
            // _OPTIONS holds the XML options document that XStream deserializes into a
            // ZimbraNCModel below.
            String options = trame.get("_OPTIONS");

            // The map keys are the exact strings the agenda panel looks up, spelling included.
            HashMap<String, Color> colorMap = new HashMap<String, Color>();

            Color switchedTaskColor = new Color(30, 144, 255, 200); //DodgerBlue transparent
            Color validatedAutoSwitchingTaskColor = new Color(0, 120, 0, 200); //green transparent
            Color validatedManualSwitchingTaskColor = new Color(0, 0, 255, 128); //blue transparent
            Color notValidatedTaskColor = new Color(255, 165, 0, 200); //orange transparent

            colorMap.put("SWITCHED_TASK_COLOR", switchedTaskColor);
            colorMap.put("VALITADED_AUTO_SWITCHING_TASK_COLOR", validatedAutoSwitchingTaskColor);
            colorMap.put("VALITADED_MANUAL_SWITCHING_TASK_COLOR", validatedManualSwitchingTaskColor);
            colorMap.put("NOT_VALIDATED_TASK_COLOR", notValidatedTaskColor);

            // Task actions are disabled for every agenda created here.
            boolean actionsAreEnabled = false; // agenda task actions are disabled
            ZimbraNCModel zncm = null;

            try {
                // XStream is restricted to its default security settings plus the types in
                // ZimbraNCModel's own package and its subpackages. NO_REFERENCES mode expects
                // documents without reference attributes.
                XStream xstream = new XStream(new DomDriver());
                XStream.setupDefaultSecurity(xstream);
                xstream.allowTypesByWildcard(new String[] { ZimbraNCModel.class.getPackage().getName() + ".**" });
                xstream.processAnnotations(ZimbraNCModel.class);
                xstream.setMode(XStream.NO_REFERENCES);
                zncm = (ZimbraNCModel) xstream.fromXML(options);
            } catch (Exception e) {
                _log.error("Zimbra Model error", e);
            }
            // Any deserialization failure, or missing options, is logged and replaced by a
            // default-constructed ZimbraNCModel, so creating the panel does not depend on valid
            // options.
            if (zncm == null) {
                zncm = new ZimbraNCModel();
            }

            AgendaModel agendaModel = new AgendaModel(title, agendaId, NUMBER_OF_DAYS_IN_PAST,
                    NUMBER_OF_DAYS_IN_FUTURE);

            // The font family and panel colours are fixed here, and the arc size and hour scale
            // come from the class constants.
            retour = new AgendaPanel(getController(), actionsAreEnabled, agendaModel, ARC_RECT,
                    SCALE_HOUR, "Futura", Color.DARK_GRAY, Color.GRAY,
                    Color.GRAY, Color.BLACK, Color.GRAY, colorMap, zncm);
            retour.setBounds(x, y, width, height);
            // The panel is started before it is stored. clean() stops it through agendaMap.
            retour.start();
            agendaMap.put(id, retour);
        }
        // DATA is applied on every frame. The assert only checks this when assertions are enabled;
        // otherwise a null reaches setTasks.
        String xml = trame.get("DATA");
        assert xml != null;
        // This check passes both for a panel created just above and for one created by an earlier
        // frame.
        if (agendaMap.containsKey(id)) {
            try {
                agendaMap.get(id).getAgendaModel().setTitle(title);
                agendaMap.get(id).getAgendaModel().setTasks(xml);
                agendaMap.get(id).getSchedulePanel().updateTaskPanels();
            } catch (JDOMException e) {
                _log.error("Agenda", e);
            } catch (IOException e) {
                _log.error("Agenda", e);
            }
        }

        // Returns null on update frames, even though the update has been applied.
        return retour;
    }

    /**
     * Frames without DATA are ignored. Otherwise the whole element list is reloaded.
     */
    public void manageStackElement(HashMap<String, String> trame) {
        String xml = trame.get("DATA");
        if (xml == null) {
            return;
        }
        loadStackElements(xml);
    }

    /**
     * Works as mark and sweep. Every known element is marked for removal, each element listed in
     * the XML is created or unmarked and updated, marked ones are purged, and then every stack's
     * element list is rebuilt from the map.
     */
    public void loadStackElements(String xml) {
        // With a malformed document the parse fails before any element is unmarked. The purge that
        // follows removes them all, and the stacks end up empty.
        for (String elementKey : stackElementMap.keySet()) {
            stackElementMap.get(elementKey).setToRemove(true);
        }
        try {
            final Element rootNode = fr.fenvavio.common.Xml2Utils.getRootElement(xml);
            // Each element child carries its id as an attribute. Nested children give the parent
            // stacks, text style, dates, colours, border, progress and the blinking flag.
            for (Element element : rootNode.getChildren("element")) {

                String id = element.getAttributeValue("id");
                if (!stackElementMap.containsKey(id)) {

                    String iconName = element.getAttributeValue("icon");
                    // For a new element, parentStacks, prevParentStacks, text, border and progress
                    // must all exist, or getChild returns null and the call on it throws.
                    String parentStackId = element.getChild("parentStacks").getChildText("parentStackId");
                    String prevParentStackId = element.getChild("prevParentStacks").getChildText("prevParentStackId");
                    String text = element.getChildText("text");
                    String textFont = element.getChild("text").getAttributeValue("fontName");
                    int textSize = Integer.parseInt(element.getChild("text").getAttributeValue("size"));
                    String textWeight = element.getChild("text").getAttributeValue("weight");
                    String textStyle = element.getChild("text").getAttributeValue("style");
                    String textColor = element.getChild("text").getAttributeValue("color");
                    // Dates are epoch milliseconds. "0" is 1 January 1970 UTC.
                    Date broadcastDate = new Date(Long.parseLong(element.getChildText("broadcastDate")));
                    Date requestDate = new Date(Long.parseLong(element.getChildText("requestDate")));
                    // Colours are hex RGB without a prefix, parsed in base 16. "FF0000" gives red
                    // and "00FF00" gives green.
                    Color backgroundColor = new Color(Integer.parseInt(element.getChildText("backColor"), 16));
                    Color borderColor = new Color(Integer.parseInt(element.getChild("border").getAttributeValue("color"), 16));
                    int borderThickness = Integer.parseInt(element.getChild("border").getAttributeValue("thickness"));
                    Color progressColor = new Color(Integer.parseInt(element.getChild("progress").getAttributeValue("color"), 16));
                    int progressValue = Integer.parseInt(element.getChild("progress").getAttributeValue("percentage"));
                    boolean isBlinking = Boolean.parseBoolean(element.getChildText("isBlinking"));

                    // An element whose parent stack is unknown is not stored. It is parsed again
                    // from scratch by the next document.
                    if (stackMap.containsKey(parentStackId)) {
                        ElementModel elementModel = new ElementModel(id, iconName, parentStackId, text, textFont, textSize, textWeight,
                                textStyle, textColor, broadcastDate, requestDate, backgroundColor, borderColor, borderThickness,
                                progressColor, progressValue, isBlinking, Color.red, false);

                        // A new element's previous stack falls back to its current one when the
                        // given previous stack is empty or unknown. Equal ids mean it is not
                        // moving.
                        if (prevParentStackId != null && !prevParentStackId.isEmpty() && stackMap.containsKey(prevParentStackId)) {
                            elementModel.setPrevParentStackId(prevParentStackId);
                        } else {
                            elementModel.setPrevParentStackId(parentStackId);
                        }
                        // Starting the previous progress equal to the current one means a first
                        // display shows no progress change.
                        elementModel.setPrevProgressValue(progressValue);
                        stackElementMap.put(id, elementModel);
                    }
                } else {
                    // A known element is kept by clearing its removal mark before anything else is
                    // read.
                    ElementModel elementModel = stackElementMap.get(id);
                    elementModel.setToRemove(false);

                    String parentStackId = element.getChild("parentStacks").getChildText("parentStackId");
                    String prevParentStackId = element.getChild("prevParentStacks").getChildText("prevParentStackId");
                    if (parentStackId != null) {
                        // A move is accepted only when the new parent is non-empty, differs from
                        // the current parent and is a known stack. The previous stack becomes the
                        // given previous id when known, or else the new parent.
                        if (!parentStackId.isEmpty() && !parentStackId.equals(elementModel.getParentStackId()) && stackMap.containsKey(parentStackId)) {
                            if (prevParentStackId != null && stackMap.containsKey(prevParentStackId)) {
                                elementModel.setPrevParentStackId(prevParentStackId);
                            } else {
                                elementModel.setPrevParentStackId(parentStackId);
                            }
                            elementModel.setParentStackId(parentStackId);
                            // Moving is flagged when the parent and the previous stack now differ.
                            // Example: previous "s1" and new parent "s2" is flagged; with an
                            // unknown previous id both become "s2" and nothing is flagged.
                            if (!parentStackId.equals(elementModel.getPrevParentStackId())) {
                                elementModel.setMoving(true);
                            }
                        } else if (parentStackId.isEmpty()) {
                            // An empty parent means the element leaves every stack. Its stack ids
                            // are blanked where the stacks still list it, and it is dropped from
                            // the map.
                            if (stackMap.containsKey(elementModel.getParentStackId())) {
                                if (stackMap.get(elementModel.getParentStackId()).getElementModels().contains(elementModel)) {
                                    elementModel.setParentStackId("");
                                }
                            }
                            if (stackMap.containsKey(elementModel.getPrevParentStackId())) {
                                if (stackMap.get(elementModel.getPrevParentStackId()).getElementModels().contains(elementModel)) {
                                    elementModel.setPrevParentStackId("");
                                }
                            }

                            // It is removed from the map here, so the rebuild below no longer
                            // places it in any stack. The updates that follow only touch the
                            // detached model.
                            stackElementMap.remove(id);
                        }
                    }
                    // update progress value
                    if (element.getChild("progress") != null) {
                        // Progress is updated only when the value actually changes, so an
                        // unchanged percentage causes no setter call.
                        String progressValue = element.getChild("progress").getAttributeValue("percentage");
                        if (progressValue != null && Integer.parseInt(progressValue) != elementModel.getProgressValue()) {
                            elementModel.setProgressValue(Integer.parseInt(progressValue));
                        }
                    }
                    //update broadcast/request date

                    if (element.getChild("broadcastDate") != null) {
                        Date broadcastDate = new Date(Long.parseLong(element.getChildText("broadcastDate")));
                        elementModel.setBroadcastDate(broadcastDate);
                    }

                    if (element.getChild("requestDate") != null) {
                        Date requestDate = new Date(Long.parseLong(element.getChildText("requestDate")));
                        elementModel.setRequestDate(requestDate);
                    }

                    // Only the error child is optional for a known element. Without it the
                    // previous error state stays.
                    if (element.getChild("error") != null) {
                        elementModel.setInError(Boolean.parseBoolean(element.getChild("error").getAttributeValue("isInError")));
                    }
                }
            }
        } catch (IOException io) {
            // Parse errors are logged and the purge and rebuild still run, which affects the
            // result as described at the top of this method.
            _log.error(io.getMessage());
        } catch (JDOMException jdomex) {
            _log.error(jdomex.getMessage());
        }
        // Must run before the rebuild so that elements marked for removal are not added back to
        // any stack.
        purgeStackElementMap();
        // Every stack is emptied first, so the rebuild below becomes the stacks' entire contents.
        for (String stackKey : stackMap.keySet()) {
            stackMap.get(stackKey).removeAllElementModels();
        }

        // Each element goes to its parent stack when that stack is known.
        for (String elementKey : stackElementMap.keySet()) {
            ElementModel elementModel = stackElementMap.get(elementKey);
            if (stackMap.containsKey(elementModel.getParentStackId())) {
                stackMap.get(elementModel.getParentStackId()).addElementModel(elementModel);
            }
            //If there is a move, the element is to be added to the PrevParentStack
            if (!elementModel.getParentStackId().equals(elementModel.getPrevParentStackId()) && stackMap.containsKey(elementModel.getPrevParentStackId())) {
                // An element being moved appears in both stacks, its new parent and its previous
                // stack.
                stackMap.get(elementModel.getPrevParentStackId()).addElementModel(elementModel);
            }
        }

    }

    /**
     * Filters a copy rather than removing from stackElementMap while iterating over its key set,
     * then replaces the field with the copy.
     */
    public void purgeStackElementMap() {
        HashMap<String, ElementModel> copyOfStackElementMap = new HashMap<String, ElementModel>(stackElementMap);
        for (String elementKey : stackElementMap.keySet()) {
            if (stackElementMap.get(elementKey).toRemove()) {
                copyOfStackElementMap.remove(elementKey);
            }
        }
        // After this swap, maps returned earlier by getStackElementMap no longer reflect this
        // model's elements.
        this.stackElementMap = copyOfStackElementMap;
    }

    /**
     * Builds an EventLogZoneModel and its panel once per raw ID from the DATA XML: title, font,
     * capacity, optional border, background, direction and the line and cell patterns. It returns
     * null when DATA or patterns are missing, when parsing fails, and for repeated IDs.
     */
    public JComponent manageEventLogZonePanel(HashMap<String, String> trame) {
        EventLogZonePanel logZonePanel = null;
        String id = "-1";
        if (trame.get("ID") != null) {
            id = trame.get("ID");
        }
        if (!logZoneMap.containsKey(id)) {
            int xPosition = Integer.decode(trame.get("X"));
            int yPosition = Integer.decode(trame.get("Y"));
            int panelWidth = Integer.decode(trame.get("WIDTH"));
            int panelHeight = Integer.decode(trame.get("HEIGHT"));

            String xml = trame.get("DATA");
            // Without DATA nothing is stored, so a later frame can still create the zone.
            if (xml == null) {
                return null;
            } else {
                try {
                    final Element rootNode = fr.fenvavio.common.Xml2Utils.getRootElement(xml);
                    String zoneTitle = rootNode.getChildText("title");
                    // The title, font, capacity, background and direction elements are required. A
                    // missing one makes getChild or getChildText return null and the call on it
                    // throws.
                    String foreground = rootNode.getChild("title").getAttributeValue("foreground");
                    // append an opaque alpha when missing
                    if (foreground.length() < 8) {
                        // Colours without an alpha channel get an opaque one. "#FFFFFF" has 7
                        // characters and becomes "#FFFFFFFF", while 9-character values are kept as
                        // they are.
                        foreground += "FF";
                    }

                    int titleHeight = Integer.parseInt(rootNode.getChild("font").getAttributeValue("size"));
                    String fontFamily = rootNode.getChild("font").getAttributeValue("family");
                    String fontStyle = rootNode.getChild("font").getAttributeValue("style");
                    int capacity = Integer.parseInt(rootNode.getChildText("capacity"));
                    // Without a border element the zone gets this default colour and a size of 0.
                    String borderColor = "#00000000";
                    int borderSize = 0;
                    // the border is optional
                    if (rootNode.getChild("border") != null) {
                        // append an opaque alpha when missing
                        borderColor = rootNode.getChild("border").getAttributeValue("color");
                        if (borderColor.length() < 8) {
                            borderColor += "FF";
                        }
                        
                        borderSize = Integer.parseInt(rootNode.getChild("border").getAttributeValue("size"));
                    }

                    String background = rootNode.getChild("background").getAttributeValue("color");
                    // append an opaque alpha when missing
                    if (background.length() < 8) {
                        background += "FF";
                    }
                    // Only the exact text "asc" gives 1, and any other value gives 0.
                    int direction = rootNode.getChildText("direction").equals("asc") ? 1 : 0;//default is desc

                    // Analyzing the different patterns available for this zone
                    Map<String, EventLogPatternModel> logPatterns = new HashMap<String, EventLogPatternModel>();
    
                    Element patternsNode = rootNode.getChild("patterns");
                    // no zone is created without patterns
                    if (patternsNode != null) {
                        String patternsDefaultForeground = patternsNode.getAttributeValue("foreground");
                        // The pattern line height reuses the zone font size.
                        int patternsLineHeight = Integer.parseInt(rootNode.getChild("font").getAttributeValue("size"));
                        for (Element patternElement : patternsNode.getChildren("pattern")) {
                            String patternId = patternElement.getAttributeValue("id");
                            String patternName = patternElement.getAttributeValue("name");
                            // Analyzing lines
                            List<EventLogLineModel> logLines = new ArrayList<EventLogLineModel>();
                            // Each pattern needs a lines child. Each line's children are cells,
                            // kept in document order.
                            for (Element line : patternElement.getChild("lines").getChildren()) {
                                // Now that we have a line, we can extract its cells
                                List<EventLogCellModel> logCells = new LinkedList<EventLogCellModel>();
                                for (Element logCellElement : line.getChildren()) {
                                    String cellId = logCellElement.getAttributeValue("id");
                                    StringBuilder cellWidthSB = new StringBuilder(logCellElement.getAttributeValue("width"));
                                    // The width attribute ends with a one-character unit that is
                                    // dropped before parsing. "25%" gives 25, and a bare "25"
                                    // would give 2.
                                    int width = Integer.parseInt(cellWidthSB.substring(0, cellWidthSB.length() - 1));
                                    String defaultBackground = logCellElement.getAttributeValue("background");
                                    // append an opaque alpha when missing
                                    if (defaultBackground.length() < 8) {
                                        defaultBackground += "FF";
                                    }
                                    String defaultForeground = logCellElement.getAttributeValue("foreground");
                                    // append an opaque alpha when missing
                                    if (defaultForeground.length() < 8) {
                                        defaultForeground += "FF";
                                    }
                                    String textAlign = logCellElement.getAttributeValue("align");
                                    // Every cell needs width, background, foreground and
                                    // border-size. A missing one throws and the whole zone is not
                                    // created.
                                    int cellBorderSize = Integer.parseInt(logCellElement.getAttributeValue("border-size"));
    
                                    logCells.add(new EventLogCellModel(cellId, width, textAlign, defaultBackground, defaultForeground,
                                            cellBorderSize));
                                }
                                logLines.add(new EventLogLineModel(logCells));
                            }
                            logPatterns.put(patternId, new EventLogPatternModel(patternId, patternName, logLines));
                        }
    
                        // The model and panel are registered only after all patterns have parsed.
                        final EventLogZoneModel logZoneModel = new EventLogZoneModel(xPosition, yPosition, panelWidth, panelHeight, zoneTitle,
                                titleHeight, capacity, borderColor, borderSize, foreground, background, direction,
                                patternsDefaultForeground, fontFamily, fontStyle, patternsLineHeight, logPatterns);
                        logZoneMap.put(id, logZoneModel);
                        logZonePanel = new EventLogZonePanel(logZoneModel);
                        logZonePanelMap.put(id, logZonePanel);
                    }
                    else 
                        return null;
                        
                } catch (JDOMException e) {
                    // On a parse error nothing is registered and null is returned.
                    _log.error("EventLogZone creation", e);
                } catch (IOException e) {
                    _log.error("EventLogZone creation", e);
                }
            }
        }
        // Non-null only for the frame that created the zone.
        return logZonePanel;
    }

    /**
     * Appends the events in DATA to the zone named by EVENTSLOGID, then refreshes that zone's
     * panel. Frames for unknown zones or without DATA change nothing.
     */
    public void manageEventLogZoneData(HashMap<String, String> trame) {
        String id = "-1";
        // Data frames use EVENTSLOGID, not ID. A frame without it is looked up under "-1".
        if (trame.get("EVENTSLOGID") != null) {
            id = trame.get("EVENTSLOGID");
        }
        EventLogZonePanel logZonePanel = logZonePanelMap.get(id);
        EventLogZoneModel logZoneModel = logZoneMap.get(id);
        // Both the model and the panel must exist, which manageEventLogZonePanel guarantees by
        // registering them together.
        if (logZonePanel != null && logZoneModel != null) {
            String xml = trame.get("DATA");
            if (xml == null) {
                return;
            }
            try {
                final Element rootNode = fr.fenvavio.common.Xml2Utils.getRootElement(xml);

                ArrayDeque<EventLogModel> logs = new ArrayDeque<EventLogModel>();

                // Each event names its pattern and carries cells keyed by id. Events keep document
                // order in the deque.
                for (Element eventLogElement : rootNode.getChildren("event")) {
                    String patternId = eventLogElement.getAttributeValue("pattern");
                    Map<String, EventLogField> eventLogFields = new HashMap<String, EventLogField>();
                    for (Element eventLogFieldElement : eventLogElement.getChildren("cell")) {
                        String fieldId = eventLogFieldElement.getAttributeValue("id");
                        String text = eventLogFieldElement.getText();
                        String background = eventLogFieldElement.getAttributeValue("background");
                        // append an opaque alpha when missing
                        if (background != null && background.length() < 8) {
                            background += "FF";
                        }
                        String foreground = eventLogFieldElement.getAttributeValue("foreground");
                        // append an opaque alpha when missing
                        if (foreground != null && foreground.length() < 8) {
                            foreground += "FF";
                        }
                        // Cell colours are optional and stay null when absent. Present ones get
                        // the same alpha completion as the zone colours.
                        eventLogFields.put(fieldId, new EventLogField(fieldId, text, background, foreground));
                    }
                    logs.add(new EventLogModel(patternId, eventLogFields));
                }
                // The batch is added in one call, then the panel redraws once.
                logZoneModel.addEventLogs(logs);
                logZonePanel.updateContent();
            } catch (JDOMException e) {
                _log.error("EventLogZone update", e);
            } catch (IOException e) {
                _log.error("EventLogZone update", e);
            }
        }
    }

    /**
     * Creates a RectNhdsLabel once per ID and returns it only on creation. Every frame, new or
     * repeated, then reapplies actions, the details flag, icons, layer, text, icon tint and the
     * two colour pairs. A frame without ID is logged and yields null.
     */
    public RectNhdsLabel manageRect(HashMap<String, String> trame, NHDSController controller) {
        boolean created = false;
        String labelId = trame.get("ID");
        if (labelId == null) {
            _log.error("Fail to determine ID : {}", trame);
            return null;
        }
        // A present but non-numeric ID makes Integer.decode throw NumberFormatException to the
        // caller.
        int id = Integer.decode(labelId);

        RectNhdsLabel rnl = rect.get(id);
        // On creation RECTID, the four alignment keys and the four bounds keys are required. FONT,
        // TEXT and OPAQUE may be missing.
        if (rnl == null) {
            rnl = new RectNhdsLabel(this);
            rect.put(id, rnl);
            created = true;
            // m_iId takes RECTID, not ID. manageDetails finds the rect through the map key, which
            // is ID.
            rnl.m_iId = Integer.decode(trame.get("RECTID"));
            rnl.m_bDefil = Boolean.valueOf(trame.get("DEFIL"));
            String text = trame.get("TEXT");
            if (text != null) {
                rnl.setText(NDSv3Protocol.replaceDateByLocalDate(text));
            }
            String fontStr = trame.get("FONT");
            Font font = Font.decode(fontStr);
            Rectangle bounds = new Rectangle(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")), Integer.decode(trame
                    .get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
            // A missing OPAQUE gives false, so the label stays transparent.
            Boolean opaque = Boolean.valueOf(trame.get("OPAQUE"));
            int ha = Integer.decode(trame.get("HALIGNEMENT"));
            int ht = Integer.decode(trame.get("HTEXTPOSITION"));
            int va = Integer.decode(trame.get("VALIGNEMENT"));
            int vt = Integer.decode(trame.get("VTEXTPOSITION"));
            rnl.setHorizontalAlignment(ha);
            rnl.setHorizontalTextPosition(ht);
            rnl.setVerticalAlignment(va);
            rnl.setVerticalTextPosition(vt);
            rnl.setOpaque(opaque);
            if (font != null) {
                rnl.setFont(font);
            }
            if (bounds != null) {
                rnl.setBounds(bounds);
            }
            String action = trame.get("ACTIONUUID");
            if (action != null) {
                rnl.setAction(action);
                rnl.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
            }

        }

        // ACTIONUUID is applied on every frame, but the hand cursor is only set when the label is
        // created.
        String action = trame.get("ACTIONUUID");
        if (action != null) {
            rnl.setAction(action);
        }
        // ACTION holds XML whose root element becomes the label's actions. A parse failure is
        // logged and the previous actions are kept.
        final String actions = trame.get("ACTION");
        try {
            if (actions != null) {
                rnl.setActions(Xml2Utils.getRootElement(actions));
            }
        } catch (JDOMException e) {
            _log.error("Actions", e);
        } catch (IOException e) {
            _log.error("Actions", e);
        }

        // A frame without HAVEDETAILS counts as false and erases the info text and tooltip that
        // manageDetails set.
        rnl.m_haveDetail = Boolean.parseBoolean(trame.get("HAVEDETAILS"));
        if (!rnl.m_haveDetail) {

            rnl.m_info = "";
            rnl.setToolTipText(null);
        }
        String backImage = trame.get("backImage");
        String quarterImage = trame.get("quarterImage");
        // backImage and quarterImage take precedence when both keys are present. An empty value
        // clears that icon, and any other value is resolved under global.imagePath.
        if (backImage != null && quarterImage != null) {
            if (!"".equals(backImage)) {
                rnl.setIconFilename(global.imagePath + backImage);
            } else {
                rnl.setIconFilename(null);
            }
            if (!"".equals(quarterImage)) {
                rnl.setIconBottomRightFilename(global.imagePath + quarterImage);
            } else {
                rnl.setIconBottomRightFilename(null);
            }
        } else {
            final String icon = trame.get("ICON");
            // Otherwise ICON may hold two names joined at ".png_". "Alarm/red.png_ack.png" gives
            // the main icon "Alarm/red.png" and the bottom-right icon "Common/ack.png", both under
            // global.imagePath.
            if ((icon != null) && (icon.indexOf(".png_") > -1)) {
                rnl.setIconFilename(global.imagePath + icon.substring(0, icon.indexOf(".png_") + 4));
                rnl.setIconBottomRightFilename(global.imagePath + "Common/" + icon.substring(icon.indexOf(".png_") + 5));
            } else if ((icon != null) && (!icon.equals("null"))) {
                // A plain ICON sets the main icon only. A missing ICON or the string "null" clears
                // both icons.
                rnl.setIconFilename(global.imagePath + icon);
                rnl.setIconBottomRightFilename(null);
            } else {
                rnl.setIconFilename(null);
                rnl.setIconBottomRightFilename(null);
            }
        }

        // LAYER is required on every frame. Integer.valueOf throws NumberFormatException when it
        // is missing.
        rnl.m_iLayer = Integer.valueOf(trame.get("LAYER"));

        String text = trame.get("TEXT");
        if (text != null) {
            rnl.setText(NDSv3Protocol.replaceDateByLocalDate(text));
        }
        
        try {
            // A non-empty ColorChangeDest tints the icon. Empty, missing or undecodable values
            // remove the tint.
            if (trame.get("ColorChangeDest") != null && !trame.get("ColorChangeDest").isEmpty()) {
                rnl.setIconColorChange(Color.decode(trame.get("ColorChangeDest")));
            } else
                rnl.setIconColorChange(null);
        } catch (Exception e) {
            _log.error("Color", e);
            rnl.setIconColorChange(null);
        }       
        
        try {
            // All four colours must be present. If any is missing, decode throws and the catch
            // below skips the whole colour update.
            final Color bg1 = Color.decode(trame.get("BACKGROUND1"));
            final Color bg2 = Color.decode(trame.get("BACKGROUND2"));
            final Color fg1 = Color.decode(trame.get("FOREGROUND1"));
            final Color fg2 = Color.decode(trame.get("FOREGROUND2"));
            if (rnl != null || bg1 != rnl.m_ColBackground1 || bg2 != rnl.m_ColBackground2 || fg1 != rnl.m_ColForeground1
                    || fg2 != rnl.m_ColForeground2) {
                final RectNhdsLabel srnl = rnl;
                // The colour fields and the painting are updated on the Swing event thread through
                // invokeLater. The four values are captured as finals, so the lambda applies the
                // colours of this frame even if it runs after later frames.
                SwingUtilities.invokeLater(() -> {
                    srnl.m_ColBackground1 = bg1;
                    srnl.m_ColForeground1 = fg1;
                    srnl.m_ColBackground2 = bg2;
                    srnl.m_ColForeground2 = fg2;
                    srnl.setBackground(bg1);
                    srnl.setBackground(bg1, bg2);
                    srnl.setForeground(fg1, fg2);
                    srnl.repaint();
                });
            }
        } catch (Exception e2) {
            // Do not fail updating rect if some gradient values are missing
        }
        // A non-null return marks a newly created label. Update frames return null.
        if (created) {
            return rnl;
        } else {
            return null;
        }
    }

    /**
     * Builds a DrawComponent once per ID from the path XML in DATA, then applies fill colour,
     * stroke colour, line width and dash pattern on every frame. Only the creating frame returns
     * the component.
     */
    public DrawComponent manageDraw(HashMap<String, String> trame) {
        DrawComponent retour = null;
        String labelId = trame.get("ID");
        if (labelId == null) {
            _log.error("Fail to determine ID : {}", trame);
            return null;
        }
        int id = Integer.decode(labelId);        
        // A new ID without DATA returns null and stores nothing.
        if (!draw.containsKey(id)) {
            String data = trame.get("DATA");
            if (data == null) {
                return null;
            }
            // The component is stored before parsing, so a parse error still leaves a registered
            // component with no paths.
            draw.put(id, new DrawComponent());
            retour = draw.get(id);
            Document xml;
            try {
                xml = Xml2Utils.getDocument(data);
                // Each elements child becomes one GeneralPath, with its own fill and stroke flags.
                for (Element elements : xml.getRootElement().getChild("path").getChildren("elements")) {
                    GeneralPath shape = new GeneralPath();
                    for (Element step : elements.getChildren()) {
                        // Step names are matched exactly. Unknown names are skipped, and the
                        // remaining steps still apply.
                        switch (step.getName()) {
                            case "moveTo":
                                shape.moveTo(step.getAttribute("x").getDoubleValue(), step.getAttribute("y").getDoubleValue());
                                break;
                            case "lineTo":
                                shape.lineTo(step.getAttribute("x").getDoubleValue(), step.getAttribute("y").getDoubleValue());
                                break;
                            case "curveTo":
                                shape.curveTo(step.getAttribute("controlPoint1X").getDoubleValue(), step.getAttribute("controlPoint1Y")
                                                .getDoubleValue(), step.getAttribute("controlPoint2X").getDoubleValue(), step
                                                .getAttribute("controlPoint2Y").getDoubleValue(),
                                        step.getAttribute("x").getDoubleValue(), step.getAttribute("y").getDoubleValue());
                                break;
                            case "quadCurveTo":
                                shape.quadTo(step.getAttribute("controlPointX").getDoubleValue(), step.getAttribute("controlPointY")
                                                .getDoubleValue(),
                                        step.getAttribute("x").getDoubleValue(), step.getAttribute("y").getDoubleValue());
                                break;
                            case "closePath":
                                shape.closePath();
                                break;
                        }
                    }
                    DrawComponentPathData dcpd = new DrawComponentPathData();
                    dcpd.setGeneralPath(shape);
                    // The fill and stroke attributes are compared case-insensitively with "true".
                    // A missing attribute makes equalsIgnoreCase throw NullPointerException, which
                    // the JDOMException and IOException catch does not handle.
                    dcpd.setFill(elements.getAttributeValue("fill").equalsIgnoreCase("true"));
                    dcpd.setStroke(elements.getAttributeValue("stroke").equalsIgnoreCase("true"));
                    draw.get(id).addPath(dcpd);
                }
            } catch (JDOMException | IOException e) {
                e.printStackTrace();
            }

            // Bounds are set after parsing, and even when parsing failed.
            Rectangle bounds = new Rectangle(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")), Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
            draw.get(id).setBounds(bounds);
        }
        // The style settings run in order inside one try. A failure stops at that point, so with
        // lineDashPattern missing the colours and width are set but the dash and the repaint are
        // not.
        try {
            draw.get(id).setFillColor(Tools.getColor(trame.get("fillColor")));
            draw.get(id).setStrokeColor(Tools.getColor(trame.get("strokeColor")));
            draw.get(id).setLineWidth(Float.parseFloat(trame.get("lineWidth")));
            // The dash pattern uses "-" between lengths. "10-5" gives {10.0, 5.0}, and "4" gives a
            // single length {4.0}.
            String[] pattern = trame.get("lineDashPattern").split("-");
            float[] pat = new float[pattern.length];
            int i = 0;
            for (String step : pattern) {
                pat[i] = Float.parseFloat(step);
                i++;
            }
            draw.get(id).setLineDashPattern(pat);
            draw.get(id).repaint();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return retour;
    }

    /**
     * Methode to control NLA lights. If the light is not initialized, a TrafficLights object is created.
     * 
     * @param trame the current trame
     * @return the NLA object to display
     */
    public JComponent manageNla(HashMap<String, String> trame) {
        // Each value read from the frame is compared with the current one before calling the
        // setter.
        TrafficLights retour = null;
        // A missing or invalid STATE keeps 5, which is used as an index into
        // TrafficLights.Mode.values().
        int state = 5;
        int id = 0;

        try {
            // Without a decodable ID the frame is dropped and null is returned.
            id = Integer.decode(trame.get("ID"));
        } catch (Exception ex) {
            return null;//no critical error happen if not ID
        }
        try {
            state = Integer.decode(trame.get("STATE"));
        } catch (Exception ex) {
            // Acceptable target state not decoded correctly, default value valid (5)
        }
        Rectangle bounds = null;
        Font font = null;
        String text = NDSv3Protocol.replaceDateByLocalDate(trame.get("TEXT"));
        Color foreground = null;
        String tooltips = trame.get("TOOLTIP");
        // Font, white foreground, bounds and the click handler are set only on creation. On later
        // frames these locals stay null, so only the state, text and tooltip can change.
        if (!nla.containsKey(id)) {
            retour = new TrafficLights();
            nla.put(id, retour);
            font = Font.decode(trame.get("FONT"));
            foreground = Color.white;
            int width = Integer.decode(trame.get("WIDTH"));
            int height = Integer.decode(trame.get("HEIGHT"));
            // The bounds are forced to a 3:1 ratio based on the shorter side. 90x20 becomes
            // horizontal at 60x20, 20x90 becomes 20x60, and a square 30x30 stays vertical at
            // 30x90.
            if (width > height) {
                retour.set_orientation(TrafficLights.ORIENTATION_HORIZONTAL);
                width = 3 * height;
            } else {
                height = 3 * width;
            }
            bounds = new Rectangle(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")), width, height);
            // A light with ACTIONUUID gets a hand cursor and a listener. Each click sends the
            // action through the controller, and an IOException is only logged.
            String action = trame.get("ACTIONUUID");

            if (action != null) {
                retour.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
                retour.addMouseListener(new MouseListener() {
                    @Override
                    public void mouseClicked(final MouseEvent e) {
                        try {
                            _controller.sendAction(action);
                        } catch (final IOException e1) {
                            _log.error("Action", e1);
                        }
                    }

                    @Override
                    public void mouseEntered(final MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(final MouseEvent e) {
                    }

                    @Override
                    public void mousePressed(final MouseEvent e) {
                    }

                    @Override
                    public void mouseReleased(final MouseEvent e) {
                    }
                });

            }
        }
        TrafficLights tl = nla.get(id);
        // Setting the state only when it differs avoids resetting an unchanged light.
        if (tl.getState() != TrafficLights.Mode.values()[state]) {
            tl.setState(TrafficLights.Mode.values()[state]);
        }
        if (font != null && font != tl.getFont()) {
            tl.setFont(font);
        }
        // != compares references, so text or a tooltip equal to the current one but held in a
        // different String object still calls the setter.
        if (text != null && text != tl.getText()) {
            tl.setText(text);
        }
        if (foreground != null && foreground != tl.getForeground()) {
            tl.setForeground(foreground);
        }
        if (bounds != null && bounds != tl.getBounds()) {
            tl.setBounds(bounds);
        }
        if (tooltips != null && tooltips != tl.getToolTipText()) {
            tl.setToolTipText(tooltips);
        }
        return retour;
    }

    /**
     * Dispatches on the widget type: it creates the widget once per decoded ID, stores it in
     * widgets and returns it. A repeated ID returns null, except for orchestrator, which updates
     * its body text, and calendar, which always goes through manageAgendaPanel.
     */
    public JComponent manageWidgetPDU(HashMap<String, String> trame, String type) {
        // ID is required for every widget type, including calendar.
        final int id = Integer.decode(trame.get("ID"));
        // Type names are matched case-insensitively, except "calendar", which must match exactly.
        if (type.equalsIgnoreCase("ipcamera")) {
            if (widgets.get(id) == null) {
                widgets.put(
                        id,
                        new CameraPanel2(trame.get("WIDGETADDRESS"), trame.get("WIDGETUSERNAME"), trame.get("WIDGETPASSWORD")));
                widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                        Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                widgets.get(id).setFont(Font.decode(trame.get("FONT")));
                widgets.get(id).setTitleText(trame.get("TEXT"));
                ((CameraPanel2) widgets.get(id)).start();
                return widgets.get(id);
            }
        } else if (type.equalsIgnoreCase("rss")) {
            if (widgets.get(id) == null) {

                URL url;
                try {
                    url = new URL(trame.get("WIDGETADDRESS").replaceAll("feed://", "http://"));
                    // If the URL is malformed nothing is put in the map, and no widget is
                    // returned.
                    widgets.put(id, new RssSimpleJPanel(url, trame.get("WIDGETUSERNAME"), trame.get("WIDGETPASSWORD")));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }

                widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                        Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                widgets.get(id).setTitleText(trame.get("TEXT"));
                widgets.get(id).setFont(Font.decode(trame.get("FONT")));
                ((RssSimpleJPanel) widgets.get(id)).start();
                return widgets.get(id);
            }
        } else if (type.equalsIgnoreCase("rss-scrolling")) {
            // The scrolling RSS label is created and laid out but not started here. stopAllWidget
            // still stops it.
            if (widgets.get(id) == null) {

                URL url;
                try {
                    url = new URL(trame.get("WIDGETADDRESS").replaceAll("feed://", "http://"));
                    widgets.put(id, new RssScrollingLabel(url, trame.get("WIDGETUSERNAME"), trame.get("WIDGETPASSWORD")));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }

                widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                        Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                widgets.get(id).setTitleText(trame.get("TEXT"));
                widgets.get(id).setFont(Font.decode(trame.get("FONT")));
                return widgets.get(id);
            }
        } else if (type.equalsIgnoreCase("vlc") && NHDS._enableVlc) {
            // Video widgets are created only when NHDS._enableVlc is set. Otherwise the type falls
            // through to return null.
            if (widgets.get(id) == null) {
                int x = Integer.decode(trame.get("X"));
                int y = Integer.decode(trame.get("Y"));
                int w = Integer.decode(trame.get("WIDTH"));
                int h = Integer.decode(trame.get("HEIGHT"));

                // crop the parts of the video lying at negative coordinates
                Dimension od = new Dimension(w, h);
                // The crop text is left:top:0:0, built from the parts that lie at negative
                // coordinates. X=-100, Y=20 gives "100:0:0:0". The original size goes to the panel
                // as well.
                String crop = "";
                if (x < 0) {
                    crop = crop + java.lang.Math.abs(x);
                    w -= java.lang.Math.abs(x);
                    x = 0;
                } else {
                    crop = crop + "0";
                }
                crop = crop + ":";
                if (y < 0) {
                    crop = crop + java.lang.Math.abs(y);
                    h -= java.lang.Math.abs(y);
                    y = 0;
                } else {
                    crop = crop + "0";
                }
                crop = crop + ":0:0";
                // the panel bounds use the original values
                x = Integer.decode(trame.get("X"));
                y = Integer.decode(trame.get("Y"));
                w = Integer.decode(trame.get("WIDTH"));
                h = Integer.decode(trame.get("HEIGHT"));
                String addr = trame.get("WIDGETADDRESS");

                // The panel gets the crop text and the full original size.
                widgets.put(id, new vlcPanel(addr, crop, od));
                widgets.get(id).setVisible(true);
                widgets.get(id).setBounds(x, y, w, h);
                widgets.get(id).setFont(Font.decode(trame.get("FONT")));
                widgets.get(id).setTitleText(trame.get("TEXT"));

                return widgets.get(id);
            }
        } else if (type.equalsIgnoreCase("partner")) {
            if (widgets.get(id) == null) {

                try {
                    // Uses the fixed port 45123 and the request id from TEXT. Any failure is
                    // printed and the method returns null.
                    widgets.put(id, new NdsPartnerWidget(trame.get("WIDGETADDRESS"), 45123));

                    widgets.get(id).setVisible(true);
                    widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                            Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                    widgets.get(id).setFont(Font.decode(trame.get("FONT")));
                    ((NdsPartnerWidget) widgets.get(id)).setRequestId(trame.get("TEXT"));
                    ((NdsPartnerWidget) widgets.get(id)).start();
                    return widgets.get(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (type.equalsIgnoreCase("orchestrator")) {
            // Orchestrator is the only type updated on later frames. The first frame creates the
            // panel, and later ones set its body text.
            if (widgets.get(id) == null) {
                widgets.put(id, new OrchestratorJPanel());
                widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                        Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                widgets.get(id).setFont(Font.decode(trame.get("FONT")));
                return widgets.get(id);
            } else {
                // A fixed head snippet with a content-type meta tag is removed from TEXT before
                // display. TEXT must be present, or replace throws.
                String text = trame.get("TEXT");
                // remove html code and encoding specification
                text = text.replace("<head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\" /></head>", "");
                
                ((OrchestratorJPanel) widgets.get(id)).getBodyText().setText(text);
            }
        } else if (type.equals("calendar")) {
            return manageAgendaPanel(trame);
        } else if (type.equalsIgnoreCase("imageviewer")) {
            // For this and the following types, a construction or layout failure is printed and
            // the map entry is still returned. That can be null, or a widget whose setup stopped
            // partway.
            if (widgets.get(id) == null) {
                try {
                    URL url = new URL(trame.get("WIDGETADDRESS"));
                    widgets.put(id, new ImageViewer(url, Color.white));
                    widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                            Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                    widgets.get(id).setFont(Font.decode(trame.get("FONT")));
                    widgets.get(id).setTitleText(trame.get("TEXT"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return widgets.get(id);
            }
        } else if (type.equalsIgnoreCase("j3tel")) {
            if (widgets.get(id) == null) {
                try {
                    URL url = new URL(trame.get("WIDGETADDRESS"));
                    widgets.put(id, new NfSiteAppUsageTrendView(url));
                    widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                            Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                    widgets.get(id).setFont(Font.decode(trame.get("FONT")));
                    widgets.get(id).setTitleText(trame.get("TEXT"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return widgets.get(id);
            }
        } else if (type.equalsIgnoreCase("circleGaugeClock")) {
            // Both clock kinds take their timezone from WIDGETADDRESS and their description from
            // WIDGETDESCRIPTION. ClockTimer.start() is called after each clock is created.
            if (widgets.get(id) == null) {
                try {
                    String timezone = trame.get("WIDGETADDRESS");
                    widgets.put(id, new CircleGaugeClock(timezone));
                    widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                            Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                    ((CircleGaugeClock) widgets.get(id)).setText(Font.decode(trame.get("FONT")), trame
                            .get("WIDGETDESCRIPTION"));
                    ClockTimer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return widgets.get(id);
            }
        } else if (type.equalsIgnoreCase("clock")) {
            if (widgets.get(id) == null) {
                try {
                    String timezone = trame.get("WIDGETADDRESS");
                    widgets.put(id, new Clock(timezone));
                    widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                            Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                    ((Clock) widgets.get(id)).setText(Font.decode(trame.get("FONT")), trame.get("WIDGETDESCRIPTION"));
                    ClockTimer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return widgets.get(id);
            }
        } else if (type.equalsIgnoreCase("weather") || type.equalsIgnoreCase("meteo")) {
            // "weather" and "meteo" both create a Weather widget for the location in
            // WIDGETADDRESS. It is given only bounds, no font or title.
            if (widgets.get(id) == null) {
                try {
                    String location = trame.get("WIDGETADDRESS");
                    widgets.put(id, new Weather(location));
                    widgets.get(id).setBounds(Integer.decode(trame.get("X")), Integer.decode(trame.get("Y")),
                            Integer.decode(trame.get("WIDTH")), Integer.decode(trame.get("HEIGHT")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return widgets.get(id);
            }
        }
        return null;
    }

    /**
     * Applies the view's init frame. The four intervals, BGCOLOR, BLINKCOLOR and CONFNAME are
     * required, while CONFID and the size are optional.
     */
    public void manageInitPDU(HashMap<String, String> trame) {

        // Integer.decode also accepts hex, so "0x3E8" and "1000" give the same interval.
        intervalRect = Integer.decode(trame.get("RECTINTERVAL"));
        intervalInfos = Integer.decode(trame.get("INFOSINTERVAL"));
        intervalDetails = Integer.decode(trame.get("DETAILSINTERVAL"));
        intervalGraphs = Integer.decode(trame.get("GRAPHSINTERVAL"));
        backgroundColor = Color.decode(trame.get("BGCOLOR"));
        blinkRectColor = Color.decode(trame.get("BLINKCOLOR"));
        _name = trame.get("CONFNAME");

        // A missing or invalid CONFID keeps the previous id, which is -1 on a new model.
        try {
            String idConf = trame.get("CONFID");
            if (idConf != null) {
                _id = Integer.decode(idConf);
            }
        } catch (Exception e) {

        }
        _log.info("Init view {}", _id);
        String width = trame.get("WIDTH");
        String height = trame.get("HEIGHT");

        // The size is set only when both keys are present. A zero width or height clears it back
        // to null.
        if (width != null && height != null) {
            originalSize = new Dimension(Integer.decode(width), Integer.decode(height));
            if (originalSize.width == 0 || originalSize.height == 0) {
                originalSize = null;
            }
        }
    }

    public String getName() {
        return _name;
    }

    public NHDSController getController() {
        return _controller;
    }

    public void setUpdateTime(long time) {
        _updateTime = time;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    /**
     * @return the stackPanelsMap
     */
    public HashMap<String, StackPanel> getStackPanelsMap() {
        // Returns the live map, not a copy.
        return stackPanelsMap;
    }

    /**
     * @param stackPanelsMap the stackPanelsMap to set
     */
    protected void setStackPanelsMap(HashMap<String, StackPanel> stackPanelsMap) {
        this.stackPanelsMap = stackPanelsMap;
    }

    /**
     * @return the stackElementMap
     */
    public HashMap<String, ElementModel> getStackElementMap() {
        // Returns the current map object. The next purge replaces it, so callers should fetch it
        // again after a reload.
        return stackElementMap;
    }

    /**
     * @param stackElementMap the stackElementMap to set
     */
    protected void setStackElementMap(HashMap<String, ElementModel> stackElementMap) {
        this.stackElementMap = stackElementMap;
    }

    /**
     * Returns the CONFID from the init frame, or -1 before one is applied. The timeline thread
     * logs it with its messages.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getCurrentProcess() {
        return currentProcess;
    }

    public void setCurrentProcess(int currentProcess) {
        this.currentProcess = currentProcess;
    }

    public boolean isValidIsReceived() {
        return validIsReceived;
    }

    public void setValidIsReceived(boolean validIsReceived) {
        this.validIsReceived = validIsReceived;
    }

    public long getProcessingTimeRect() {
        return processingTimeRect;
    }

    public void setProcessingTimeRect(long processingTimeRect) {
        this.processingTimeRect = processingTimeRect;
    }
    
    /**
     * Adds one measured duration to the running total. setProcessingTimeRect(0) resets it.
     */
    public void addToProcessingTimeRect(long processingTimeRect) {
        this.processingTimeRect += processingTimeRect;
    }

    public long getProcessingTimeInfos() {
        return processingTimeInfos;
    }

    public void setProcessingTimeInfos(long processingTimeInfos) {
        this.processingTimeInfos = processingTimeInfos;
    }
    
    public void addToProcessingTimeInfos(long processingTimeInfos) {
        this.processingTimeInfos += processingTimeInfos;
    }

    public long getProcessingTimeDetails() {
        return processingTimeDetails;
    }

    public void setProcessingTimeDetails(long processingTimeDetails) {
        this.processingTimeDetails = processingTimeDetails;
    }
    
    public void addToProcessingTimeDetails(long processingTimeDetails) {
        this.processingTimeDetails += processingTimeDetails;
    }

    public long getProcessingTimeGraphs() {
        return processingTimeGraphs;
    }

    public void setProcessingTimeGraphs(long processingTimeGraphs) {
        this.processingTimeGraphs = processingTimeGraphs;
    }
    
    public void addToProcessingTimeGraphs(long processingTimeGraphs) {
        this.processingTimeGraphs += processingTimeGraphs;
    }

    public long getProcessingTimeLinks() {
        return processingTimeLinks;
    }

    public void setProcessingTimeLinks(long processingTimeLinks) {
        this.processingTimeLinks = processingTimeLinks;
    }
    
    public void addToProcessingTimeLinks(long processingTimeLinks) {
        this.processingTimeLinks += processingTimeLinks;
    }

    public long getProcessingTimeWidgets() {
        return processingTimeWidgets;
    }

    public void setProcessingTimeWidgets(long processingTimeWidgets) {
        this.processingTimeWidgets = processingTimeWidgets;
    }
    
    public void addToProcessingTimeWidgets(long processingTimeWidgets) {
        this.processingTimeWidgets += processingTimeWidgets;
    }

    public long getProcessingTimeNla() {
        return processingTimeNla;
    }

    public void setProcessingTimeNla(long processingTimeNla) {
        this.processingTimeNla = processingTimeNla;
    }
    
    public void addToProcessingTimeNla(long processingTimeNla) {
        this.processingTimeNla += processingTimeNla;
    }

    public long getProcessingTimeDraw() {
        return processingTimeDraw;
    }

    public void setProcessingTimeDraw(long processingTimeDraw) {
        this.processingTimeDraw = processingTimeDraw;
    }
    
    public void addToProcessingTimeDraw(long processingTimeDraw) {
        this.processingTimeDraw += processingTimeDraw;
    }

    public long getProcessingTimeAgenda() {
        return processingTimeAgenda;
    }

    public void setProcessingTimeAgenda(long processingTimeAgenda) {
        this.processingTimeAgenda = processingTimeAgenda;
    }

    public void addToProcessingTimeAgenda(long processingTimeAgenda) {
        this.processingTimeAgenda += processingTimeAgenda;
    }

    /**
     * Hides the VLC widgets.
     */
    public void hideOverlayWidgets() {
        // Only type 4 widgets, the vlcPanel instances, are hidden. Other widgets keep their
        // visibility.
        if (widgets != null) {
            for (Widget widget : widgets.values()) {
                if (widget != null) {
                    switch (widget.getWidgetType()) {
                        case 4:
                            ((vlcPanel) widget).setVisible(false);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Shows the VLC widgets again.
     */
    public void showOverlayWidgets() {
        // Makes the type 4 vlcPanel widgets visible again. Others are untouched.
        if (widgets != null) {
            for (Widget widget : widgets.values()) {
                if (widget != null) {
                    switch (widget.getWidgetType()) {
                        case 4:
                            ((vlcPanel) widget).setVisible(true);
                            break;
                    }
                }
            }
        }
    }
}
