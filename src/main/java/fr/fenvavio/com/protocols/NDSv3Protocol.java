/*
 * Builds and reads the plain-text frames of the NDS protocol. Each frame is SOT, then key=value
 * fields each preceded by the quote-semicolon-quote separator, then a final separator and EOT.
 * Most builders only concatenate strings and return one frame; some end with a newline and others
 * do not. fromXML turns a JDOM configuration document into a run of frames, getValueOf is the
 * reader the authentication helpers use, and the date helpers fill placeholders and GMT timestamps
 * in display text for a given time zone. Every member is static and no state is shared between
 * calls.
 */
package fr.fenvavio.com.protocols;

import fr.fenvavio.common.OperatingSystem;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Holds only static constants and static methods, so callers use it without creating an instance.
 */
public final class NDSv3Protocol {

    // protocole NDS
    public static final String PDUCONFID = "CONFID";
    /**
     * Generic frame keys kept without '=': builders append '=' and the value, and getValueOf
     * expects keys in this bare form.
     */
    public static final String PDUCONFNAME = "CONFNAME";
    public static final String PDUTYPE = "TYPE";
    /**
     * Values of the TYPE field, which tells the receiver what kind of frame follows.
     */
    public static final String PDUTYPEIDENT = "IDENT";
    public static final String PDUTYPEAUTH = "AUTH";
    public static final String PDUTYPERECT = "RECT";
    public static final String PDUTYPEDETAILS = "DETAILS";
    public static final String PDUTYPEDETAILSPOSITION = "DETAILSPOSITION";
    public static final String PDUTYPEINFOS = "INFOS";
    public static final String PDUTYPEINIT = "INIT";
    public static final String PDUTYPESEPARATOR = "SEPARATOR";
    public static final String PDUTYPEMSG = "MSG";
    public static final String PDUTYPESCREENCTL = "SCREENCTL";
    public static final String PDUTYPECMD = "CMD";
    public static final String PDUTYPEGRAPH = "GRAPH";
    public static final String PDUTYPELINK = "LINK";
    public static final String PDUTYPEACK = "ACK";
    public static final String PDUTYPEWIDGET = "WIDGET";
    public static final String PDUTYPENLA = "NLA";
    public static final String PDUTYPESERIALADAPTER = "SERIALADAPTER";
    public static final String PDUTYPESYSTEMINFO = "SYSTEMINFO";
    public static final String PDUTYPESWITCHCONFIG = "SWITCHCONFIG";
    public static final String PDUTYPECLEANCONFIG = "CLEANCONFIG";
    public static final String PDUTYPEVALIDCONFIG = "VALIDCONFIG";
    public static final String PDUTYPENAGIOSCMD = "NAGCMD";
    public static final String PDUTYPETOKENUPDATE = "TOKENUPDATE";
    public static final String PDUTYPEREADY = "READY";
    public static final String PDUTYPEAUTHENTICATION = "AUTHENTICATE";
    /**
     * LOGIN and PASSWORD are written by makeAuthentication; SUCCESS and REASON are read from the
     * reply by getAuthenticationSuccess and getAuthenticationReason.
     */
    public static final String PDULOGIN = "LOGIN";
    public static final String PDUPASSWORD = "PASSWORD";
    public static final String PDUSUCCESS = "SUCCESS";
    public static final String PDUREASON = "REASON";
    // champs commande nagios
    public static final String NAGCMDHOST = "HOST";
    public static final String NAGCMDSVC = "SERVICE";
    /**
     * The OBJTYPE values are lower case, unlike the upper-case keys around them.
     */
    public static final String NAGCMDOBJTYPE = "OBJTYPE";
    public static final String NAGCMDOBJTYPEHOST = "host";
    public static final String NAGCMDOBJTYPESVC = "service";
    public static final String NAGCMDUSERNAME = "USERNAME";
    public static final String NAGCMDMSG = "MESSAGE";
    public static final String NAGCMDSTARTTIME = "START_TIME";
    public static final String NAGCMDENDTIME = "END_TIME";
    public static final String NAGCMDDURATION = "DURATION";
    public static final String NAGCMDTYPE = "NAGCMDTYPE";
    public static final String NAGCMDTYPEACKNOWLEDGE = "ACKNOWLEDGE";
    public static final String NAGCMDTYPECOMMENT = "COMMENT";
    public static final String NAGCMDTYPEDISABLEHOSTNOTIFICATIONS = "DISABLEHOSTNOTIFICATIONS";
    public static final String NAGCMDTYPEENABLEHOSTNOTIFICATIONS = "ENABLEHOSTNOTIFICATIONS";
    public static final String NAGCMDTYPEDOWNTIME = "DOWNTIME";
    /**
     * makePduImagesList puts a compact XML listing under LIST, while a transfer header carries the
     * remote PATH, the uncompressed SIZE and COMPRESSEDSIZE.
     */
    public static final String PDUTYPEIMAGELIST = "IMAGELIST";
    public static final String IMAGESLIST = "LIST";
    public static final String IMAGEPATH = "PATH";
    public static final String IMAGESIZE = "SIZE";
    public static final String COMPRESSEDSIZE = "COMPRESSEDSIZE";
    public static final String PDUTYPEIMAGETRANSFERT = "IMAGETRANSFERT";
    public static final String PDUTYPEGETIMAGE = "GETIMAGE";
    public static final String PDUTYPEGETCONFIG = "GETCONFIGURATION";
    /**
     * NAME names the configuration in a GETCONFIGURATION request; DISPLAY holds the display number
     * in a SWITCHCONFIG frame.
     */
    public static final String CONFIGURATIONNAME = "NAME";
    public static final String SWITCHCONFIGDISPLAY = "DISPLAY";

    public static final String AUTHSCREENHEIGHT = "SCREENHEIGHT";
    public static final String AUTHSCREENWIDTH = "SCREENWIDTH";
    public static final String AUTHSCREENHEIGHT2 = "SCREENHEIGHT2";
    public static final String AUTHSCREENWIDTH2 = "SCREENWIDTH2";
    public static final String AUTHMACADDRESS = "MACADDRESS";
    public static final String AUTHALLMACADDRESS = "ALLMACADDRESS";
    public static final String AUTHIPADDRESS = "IPADDRESS";
    public static final String AUTHHOSTNAME = "HOSTNAME";
    public static final String AUTHDEVICETOKEN = "DEVICETOKEN";
    public static final String AUTHMODEL = "MODEL";
    public static final String AUTHTIMEZONE = "TIMEZONE";
    
    /**
     * A three-character delimiter made of quote, semicolon and quote. It goes before every field
     * and before EOT, so a value that contains it would split that field.
     */
    public static final String PDUSEPARATOR = "\";\"";
    public static final String TOKENVALUE = "TOKENVALUE";
    
    /**
     * Unlike the keys above, these labels already end in '=' and are joined directly to a value.
     * Passing one to getValueOf would skip the first character of the value, because that method
     * adds one for the '='.
     */
    public static final String LABELID = "ID=";
    public static final String LABELFONT = "FONT=";
    public static final String LABELDEFIL = "DEFIL=";
    public static final String LABELFOREGROUND1 = "FOREGROUND1=";
    public static final String LABELFOREGROUND2 = "FOREGROUND2=";
    public static final String LABELICON = "ICON=";
    public static final String LABELOPAQUE = "OPAQUE=";
    public static final String LABELTEXT = "TEXT=";
    public static final String LABELBACKGROUND1 = "BACKGROUND1=";
    public static final String LABELBACKGROUND2 = "BACKGROUND2=";
    public static final String LABELX = "X=";
    public static final String LABELY = "Y=";
    public static final String LABELX2 = "X2=";
    public static final String LABELY2 = "Y2=";
    public static final String LABELX3 = "X3=";
    public static final String LABELY3 = "Y3=";
    public static final String LABELWIDTH = "WIDTH=";
    public static final String LABELHEIGHT = "HEIGHT=";
    public static final String LABELHALIGNEMENT = "HALIGNEMENT=";
    public static final String LABELHTEXTPOSITION = "HTEXTPOSITION=";
    public static final String LABELVALIGNEMENT = "VALIGNEMENT=";
    public static final String LABELVTEXTPOSITION = "VTEXTPOSITION=";
    /**
     * RECTID and TOOLTIP have no '='; fromXML adds one after RECTID itself.
     */
    public static final String LABELRECTID = "RECTID";
    public static final String LABELDATA = "GRAPHDATA=";
    public static final String LABELGRAPHTYPE = "GRAPHTYPE=";
    public static final String LABELLAYER = "LAYER=";
    public static final String LABELTOOLTIP = "TOOLTIP";
    /**
     * Separators inside GRAPHDATA: apostrophe-comma-apostrophe between the timestamp=value points
     * of an xy series, quote-comma-quote between the fields of one data set, and a single
     * backslash after each data set.
     */
    public static final String GRAPHSEPARATOR2 = "','";
    public static final String GRAPHSEPARATOR = "\",\"";
    public static final String GRAPHDATEVALSEPARATOR = "=";
    public static final String GRAPHDATASETSEPARATOR = "\\";
    /**
     * fromXML writes the labels of one data set in this order: DATASETNAME, WARN, CRIT, DATASETID,
     * UNITS, MIN, MAX, DATASET.
     */
    public static final String GRAPHDATASETNAME = "DATASETNAME=";
    public static final String GRAPHDATASETID = "DATASETID=";
    public static final String GRAPHDATASET = "DATASET=";
    public static final String GRAPHWARN = "WARN=";
    public static final String GRAPHCRIT = "CRIT=";
    public static final String GRAPHMIN = "MIN=";
    public static final String GRAPHMAX = "MAX=";
    public static final String GRAPHUNITS = "UNITS=";
    public static final String GRAPHDATA = "GRAPHDATA";
    public static final String PDUTYPEDISPLAYCONTROL = "DISPLAYCONTROL";
    
    /**
     * Fields of a DISPLAYCONTROL frame; makeDisplayControl writes only those whose argument is
     * zero or more.
     */
    public static final String DISPLAYCONTROLCONTRAST = "CONTRAST";
    public static final String DISPLAYCONTROLLUMINOSITY = "LUMINOSITY";
    public static final String DISPLAYCONTROLVOLUME = "VOLUME";
    public static final String DISPLAYCONTROLPOWER = "POWER";
    
    public static final String PDUTYPEVIEWCONTROL = "VIEWCONTROL";
    /**
     * A VIEWCONTROL frame carries one ACTION, which is NEXT, PREVIOUS or SWITCHPLAYPAUSE.
     */
    public static final String ACTION = "ACTION";
    public static final String SWITCHPLAYPAUSE = "SWITCHPLAYPAUSE";
    public static final String NEXT = "NEXT";
    public static final String PREVIOUS = "PREVIOUS";
    
    public static final String CMDTYPE = "CMDTYPE";
    public static final String CMDTYPERESTART = "RESTART";
    public static final String CMDTYPEREBOOT = "REBOOT";
    public static final String CMDTYPESCREENCTL = "SCREENCTL";
    public static final String CMDTYPESCREENSHOOT = "SCRSHOOT";
    public static final String COMMAND = "COMMAND";
    
    /**
     * Fields of a MSG frame. MESSAGE and DURATION have the same text as NAGCMDMSG and
     * NAGCMDDURATION, so the key alone does not tell the two sets apart.
     */
    public static final String MESSAGETEXT = "MESSAGE";
    public static final String MESSAGETITLE = "TITLE";
    public static final String MESSAGETYPE = "MESSAGETYPE";
    public static final String MESSAGETYPEERROR = "ERROR";
    public static final String MESSAGETYPEWARNING = "WARNING";
    public static final String MESSAGETYPEINFO = "INFO";
    public static final String MESSAGETYPEYESNO = "YESNO";
    public static final String MESSAGEDURATION = "DURATION";
    public static final String MESSAGEBLOCKING = "BLOCKING";

    public static final String LABELHAVEDETAILS = "HAVEDETAILS";
    /**
     * fromXML reads these attribute names from a rectangle's detail element and writes them under
     * the same names in its DETAILS frame; DETAILSMOREDESCRIPTION is always written empty.
     */
    public static final String LABELDETAILSNAME = "DETAILSNAME";
    public static final String LABELDETAILSDESCRIPTION = "DETAILSDESCRIPTION";
    public static final String LABELDETAILSMOREDESCRIPTION = "DETAILSMOREDESCRIPTION";
    public static final String LABELDETAILSINFO = "DETAILSINFO";
    public static final String LABELDETAILSACKNOWLEDGED = "DETAILSACKNOWLEDGED";

    /**
     * The SLA attributes are copied from the detail element in the same way, in the order listed
     * here.
     */
    public static final String LABELSLA_EXECUTIONDATE = "SLA_EXECUTIONDATE";
    public static final String LABELSLA_EXECUTIONTEXT = "SLA_EXECUTIONTEXT";
    public static final String LABELSLA_EXECUTIONCOMMENT = "SLA_EXECUTIONCOMMENT";
    public static final String LABELSLA_EXECUTIONPROGRESS = "SLA_EXECUTIONPROGRESS";
    public static final String LABELSLA_REACTIONDATE = "SLA_REACTIONDATE";
    public static final String LABELSLA_REACTIONTEXT = "SLA_REACTIONTEXT";
    public static final String LABELSLA_REACTIONPROGRESS = "SLA_REACTIONPROGRESS";

    /**
     * DETAILSTOTALTIME and DETAILSSTATE close the DETAILS frame, just before RECTID.
     */
    public static final String LABELDETAILSTOTALTIME = "DETAILSTOTALTIME";
    public static final String LABELDETAILSSTATE = "DETAILSSTATE";
    public static final String OBJECTSTATE = "STATE";

    /**
     * Builds a GETCONFIGURATION request. The name goes in as given, so it must not contain the
     * separator. Like the other builders without a newline, the frame stops at EOT.
     */
    public static String makeConfigurationGetRequest(String configuration_name) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEGETCONFIG + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.CONFIGURATIONNAME + "=" + configuration_name + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * Gives exactly the same frame as makePduImageTransfert called with the same arguments; a null
     * imgSize is written as the text null.
     */
    public static String makeConfigurationTransfertHeader(Long imgSize, int compressedSize, String distantPath) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEIMAGETRANSFERT + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.IMAGEPATH + "=" + distantPath + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.IMAGESIZE + "=" + imgSize + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.COMPRESSEDSIZE + "=" + compressedSize + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * Checks only the frame boundaries, and the match is exact. A frame ending in a newline, like
     * those from makePduIndentification, returns false unless the newline is removed first. A null
     * pdu throws.
     */
    public static boolean checkPdu(String pdu) {
        if (pdu.startsWith("SOT" + NDSv3Protocol.PDUSEPARATOR) && pdu.endsWith(NDSv3Protocol.PDUSEPARATOR + "EOT")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for configuration configId to be shown on the given display, both written as decimal
     * integers.
     */
    public static String makeSwitchConfig(int display, int configId) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPESWITCHCONFIG + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.SWITCHCONFIGDISPLAY + "=" + display + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUCONFID + "=" + configId + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * Returns the text between key=, with str given without '=', and the next separator; it
     * returns the empty string when either cannot be found. Example: in SOT";"TYPE=AUTH";"EOT the
     * key TYPE starts at 6 and the value starts at 6+4+1=11. The next separator starts at 15, so
     * the result is AUTH.
     */
    public static String getValueOf(String trame, String str) {
        String retour = "";
        // indexOf gives the first occurrence anywhere in the frame, including inside longer keys
        // or inside values.
        int fromIndex = trame.indexOf(str);
        // When fromIndex is -1, indexOf searches from the start, so the guard below has to test
        // both indexes.
        int endIndex = trame.indexOf(NDSv3Protocol.PDUSEPARATOR, fromIndex);
        if (fromIndex > -1 && endIndex > -1) {
            // The +1 steps over the '=' that every builder writes after a key.
            retour = trame.substring(fromIndex + str.length() + 1, endIndex);
        }
        return retour;
    }

    /**
     * Asks the peer to identify itself. Unlike most builders, this frame ends with a newline.
     */
    public static String makePduIndentification() {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEIDENT + NDSv3Protocol.PDUSEPARATOR
                + "EOT" + "\n";
    }

    /**
     * Answers an identification request by putting the version number straight into TYPE. For
     * example, version 3 gives SOT";"TYPE=3";"EOT followed by a newline.
     */
    public static String makePduIndentificationResponse(int clientVersion) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR + NDSv3Protocol.PDUTYPE + "=" + clientVersion + NDSv3Protocol.PDUSEPARATOR + "EOT" + "\n";
    }

    /**
     * AUTH request with a trailing newline.
     */
    public static String makePduAuthentication() {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEAUTH + NDSv3Protocol.PDUSEPARATOR
                + "EOT" + "\n";
    }

    /**
     * SYSTEMINFO request with a trailing newline.
     */
    public static String makePduSystemInfo() {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPESYSTEMINFO + NDSv3Protocol.PDUSEPARATOR
                + "EOT" + "\n";
    }

    /**
     * Fields are written as TYPE, MESSAGETYPE, MESSAGE, TITLE, DURATION, BLOCKING. blocking
     * becomes true or false, and the text values go in as given.
     */
    public static String makePduMessage(String message, String title, String messageType, boolean blocking, int duration) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEMSG + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.MESSAGETYPE + "=" + messageType + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.MESSAGETEXT + "=" + message + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.MESSAGETITLE + "=" + title + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.MESSAGEDURATION + "=" + duration + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.MESSAGEBLOCKING + "=" + blocking + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    public static String makePduInitialization(int config_id, String config_name,
            int width, int height, int nbRect, int nbDetails, int nbInfos,
            int nbGraphs, int nbLinks, int nbNla, int nbWidget, int detailsInterval, String background, String rectBlinkColor) {
        // The RECT, INFOS and GRAPHS intervals are always sent as 0; only DETAILSINTERVAL comes
        // from the caller. The output order differs from the parameter order: NBWIDGETS comes
        // before NBNLA, and WIDTH and HEIGHT come last.
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEINIT + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUCONFID + "=" + config_id + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUCONFNAME + "=" + config_name + NDSv3Protocol.PDUSEPARATOR
                + "NBRECT=" + nbRect + NDSv3Protocol.PDUSEPARATOR
                + "NBDETAILS=" + nbDetails + NDSv3Protocol.PDUSEPARATOR
                + "NBINFOS=" + nbInfos + NDSv3Protocol.PDUSEPARATOR
                + "NBGRAPHS=" + nbGraphs + NDSv3Protocol.PDUSEPARATOR
                + "NBLINKS=" + nbLinks + NDSv3Protocol.PDUSEPARATOR
                + "NBWIDGETS=" + nbWidget + NDSv3Protocol.PDUSEPARATOR
                + "NBNLA=" + nbNla + NDSv3Protocol.PDUSEPARATOR
                + "DETAILSINTERVAL=" + detailsInterval + NDSv3Protocol.PDUSEPARATOR
                + "RECTINTERVAL=0" + NDSv3Protocol.PDUSEPARATOR
                + "INFOSINTERVAL=0" + NDSv3Protocol.PDUSEPARATOR
                + "GRAPHSINTERVAL=0" + NDSv3Protocol.PDUSEPARATOR
                + "BGCOLOR=" + background + NDSv3Protocol.PDUSEPARATOR
                + "BLINKCOLOR=" + rectBlinkColor + NDSv3Protocol.PDUSEPARATOR
                + "WIDTH=" + width + NDSv3Protocol.PDUSEPARATOR
                + "HEIGHT=" + height + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * Header for an image transfer: remote PATH, uncompressed SIZE as a Long, and COMPRESSEDSIZE,
     * with no trailing newline.
     */
    public static String makePduImageTransfert(Long imgSize, int compressedSize, String distantPath) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEIMAGETRANSFERT + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.IMAGEPATH + "=" + distantPath + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.IMAGESIZE + "=" + imgSize + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.COMPRESSEDSIZE + "=" + compressedSize + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * Requests the image stored at distantPath.
     */
    public static String makePduImageTransfertRequest(String distantPath) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEGETIMAGE + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.IMAGEPATH + "=" + distantPath + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    public static String makePduImagesList(String path) throws FileNotFoundException {
        List<String> filesToIgnore = new ArrayList<String>();
        filesToIgnore.add("Thumbs");
        // The directory listing comes back as a JDOM element, which is called with the root name
        // images and a list holding Thumbs.
        Element list = OperatingSystem.getDirectoryFilesList("images", path, filesToIgnore);
        // The compact format writes the element without indentation, so the listing fits inside
        // one field.
        XMLOutputter sortie = new XMLOutputter(Format.getCompactFormat());
        String stringList = sortie.outputString(list);
        // The serialised XML goes in unchanged as the LIST value.
        return "SOT" + NDSv3Protocol.PDUSEPARATOR + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEIMAGELIST + NDSv3Protocol.PDUSEPARATOR + NDSv3Protocol.IMAGESLIST + "=" + stringList + NDSv3Protocol.PDUSEPARATOR + "EOT";
    }

    /**
     * VIEWCONTROL frame with ACTION=NEXT.
     */
    public static String makePduViewNext() {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEVIEWCONTROL + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.ACTION + "=" + NDSv3Protocol.NEXT + NDSv3Protocol.PDUSEPARATOR
                + "EOT";

    }

    /**
     * VIEWCONTROL frame with ACTION=PREVIOUS.
     */
    public static String makePduViewPrevious() {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEVIEWCONTROL + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.ACTION + "=" + NDSv3Protocol.PREVIOUS + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * VIEWCONTROL frame with ACTION=SWITCHPLAYPAUSE.
     */
    public static String makePduViewSwitchPlayPause() {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEVIEWCONTROL + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.ACTION + "=" + NDSv3Protocol.SWITCHPLAYPAUSE + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * Turns each direct child of every configuration element under the root into one frame. The
     * frame holds CONFID from the configuration's id, a TYPE chosen from the child's name, an
     * optional GRAPHDATA field, then each attribute as name=value, and EOT with a newline. All
     * frames are joined into the result, which is empty when there is no configuration. A child
     * whose name matches no case still produces a frame, with an empty TYPE.
     */
    public static String fromXML(Document doc) {
        String retour2 = "";
        Element root = doc.getRootElement();
        Iterator it = root.getChildren("configuration").iterator();
        while (it.hasNext()) {
            Element conf = (Element) it.next();
            // JDOM returns null for a missing id, which is written as the text null.
            String confId = conf.getAttributeValue("id");
            Iterator it2 = conf.getChildren().iterator();
            while (it2.hasNext()) {
                String detail = "";
                Element element = (Element) it2.next();
                // send stays true unless a link or graph has no metric, or a metric lacks the
                // value child it needs. In that case this element's frame is dropped and the loop
                // goes on.
                boolean send = true;

                String retour = "SOT" + NDSv3Protocol.PDUSEPARATOR + NDSv3Protocol.PDUCONFID + "=" + confId + NDSv3Protocol.PDUSEPARATOR + NDSv3Protocol.PDUTYPE + "=";

                // Rectangles and their virtual variant become RECT frames. A detail child adds a
                // second DETAILS frame, which is built here and appended after the rectangle's
                // frame.
                if (element.getName().equals("rectangle") || element.getName().equals("rectVirtualElement")) {
                    retour = retour + NDSv3Protocol.PDUTYPERECT;
                    Element elementDetail = element.getChild("detail");
                    if (elementDetail != null) {
                        // Each named attribute of the detail is copied, and RECTID links back to
                        // the rectangle's ID attribute; missing attributes appear as the text
                        // null.
                        detail = "SOT" + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.PDUCONFID + "=" + confId + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEDETAILS + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELDETAILSNAME + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSNAME) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELDETAILSDESCRIPTION + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSDESCRIPTION) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELDETAILSMOREDESCRIPTION + "=" + "" + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELDETAILSINFO + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSINFO) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELDETAILSACKNOWLEDGED + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSACKNOWLEDGED) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELSLA_EXECUTIONDATE + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_EXECUTIONDATE) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELSLA_EXECUTIONTEXT + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_EXECUTIONTEXT) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELSLA_EXECUTIONCOMMENT + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_EXECUTIONCOMMENT) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELSLA_EXECUTIONPROGRESS + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_EXECUTIONPROGRESS) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELSLA_REACTIONDATE + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_REACTIONDATE) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELSLA_REACTIONTEXT + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_REACTIONTEXT) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELSLA_REACTIONPROGRESS + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELSLA_REACTIONPROGRESS) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELDETAILSTOTALTIME + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSTOTALTIME) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELDETAILSSTATE + "=" + elementDetail.getAttributeValue(NDSv3Protocol.LABELDETAILSSTATE) + NDSv3Protocol.PDUSEPARATOR
                                + NDSv3Protocol.LABELRECTID + "=" + element.getAttributeValue("ID") + NDSv3Protocol.PDUSEPARATOR
                                + "EOT" + "\n";
                        // Removes carriage returns from the whole DETAILS frame, so multi-line
                        // attribute values do not carry CR characters into it.
                        detail = detail.replace("\r", "");
                    }
                } else if (element.getName().equals("widget")) {
                    retour = retour + NDSv3Protocol.PDUTYPEWIDGET;
                } else if (element.getName().equals("detailsposition")) {
                    retour = retour + NDSv3Protocol.PDUTYPEDETAILSPOSITION;

                } else if (element.getName().equals("link")) {
                    retour = retour + NDSv3Protocol.PDUTYPELINK;

                    String graphPdu = "";
                    // A link with no metric child is not sent at all.
                    if (element.getChildren("metric").size() == 0) {
                        send = false;
                    }
                    Iterator it3 = element.getChildren("metric").iterator();
                    int nb = 0;
                    while (it3.hasNext()) {
                        Element metric = ((Element) it3.next());
                        // Every metric needs a unit_name attribute, since equals is called on it
                        // below.
                        String unit = metric.getAttributeValue("unit_name");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHDATASETNAME;
                        graphPdu = graphPdu + metric.getAttributeValue("metric_name");
                        // The unit is added to the name in parentheses only when it is neither
                        // empty nor the text null. For example, name cpu with unit % gives
                        // DATASETNAME=cpu (%).
                        if (!unit.equals("") && !unit.equals("null")) {
                            graphPdu = graphPdu + " (" + unit + ")";
                        }
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHWARN;
                        graphPdu = graphPdu + metric.getAttributeValue("warn");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHCRIT;
                        graphPdu = graphPdu + metric.getAttributeValue("crit");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHDATASETID;
                        // DATASETID is the zero-based position of the metric within this element.
                        // Metrics whose value is missing are counted too.
                        graphPdu = graphPdu + nb;
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHUNITS;
                        graphPdu = graphPdu + unit;
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHMIN;
                        graphPdu = graphPdu + metric.getAttributeValue("min");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHMAX;
                        graphPdu = graphPdu + metric.getAttributeValue("max");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHDATASET; // dataset
                        // The data set of a link is the text of the metric's first value child.
                        // Without one, the frame is dropped, although the loop still finishes
                        // building graphPdu.
                        Element value = metric.getChild("value");
                        if (value == null) {
                            send = false;
                        } else {
                            graphPdu = graphPdu + value.getText();
                            graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;
                            graphPdu = graphPdu + NDSv3Protocol.GRAPHDATASETSEPARATOR; // séparateur entre série de données
                        }
                        nb++;
                    }
                    // Example for one metric cpu, unit %, warn 80, crit 90, min 0, max 100, value
                    // 42: GRAPHDATA=DATASETNAME=cpu
                    // (%)","WARN=80","CRIT=90","DATASETID=0","UNITS=%","MIN=0","MAX=100","DATASET=42","\
                    // followed by the attribute fields.
                    retour = retour + NDSv3Protocol.PDUSEPARATOR + NDSv3Protocol.LABELDATA + graphPdu;

                } else if (element.getName().equals("graph")) {
                    retour = retour + NDSv3Protocol.PDUTYPEGRAPH;

                    // Graph data sets are built like link data sets; only the DATASET part
                    // differs, depending on the GRAPHTYPE attribute.
                    String graphPdu = "";
                    if (element.getChildren("metric").size() == 0) {
                        send = false;
                    }
                    Iterator it3 = element.getChildren("metric").iterator();
                    int nb = 0;
                    while (it3.hasNext()) {
                        Element metric = ((Element) it3.next());
                        String unit = metric.getAttributeValue("unit_name");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHDATASETNAME;
                        graphPdu = graphPdu + metric.getAttributeValue("metric_name");
                        if (!unit.equals("") && !unit.equals("null")) {
                            graphPdu = graphPdu + " (" + unit + ")";
                        }
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHWARN;
                        graphPdu = graphPdu + metric.getAttributeValue("warn");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHCRIT;
                        graphPdu = graphPdu + metric.getAttributeValue("crit");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHDATASETID;
                        graphPdu = graphPdu + nb;
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHUNITS;
                        graphPdu = graphPdu + unit;
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHMIN;
                        graphPdu = graphPdu + metric.getAttributeValue("min");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHMAX;
                        graphPdu = graphPdu + metric.getAttributeValue("max");
                        graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;

                        graphPdu = graphPdu + NDSv3Protocol.GRAPHDATASET; // dataset
                        // Every graph element needs a GRAPHTYPE attribute, since equals is called
                        // on its value. xy selects a time series, and any other value selects a
                        // single value.
                        if (element.getAttributeValue("GRAPHTYPE").equals("xy")) {
                            // Every child of the metric is treated as a point, whatever its name.
                            // Two points give DATASET=t1=5','t2=7','\ with no quote-comma-quote
                            // before the backslash. A metric with no children gives DATASET=\ and
                            // the frame is still sent.
                            Iterator it4 = metric.getChildren().iterator();
                            while (it4.hasNext()) {
                                Element value = (Element) it4.next();
                                graphPdu = graphPdu + value.getAttributeValue("timestamp");
                                graphPdu = graphPdu + NDSv3Protocol.GRAPHDATEVALSEPARATOR;
                                graphPdu = graphPdu + value.getText();
                                graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR2;
                            }
                            graphPdu = graphPdu + NDSv3Protocol.GRAPHDATASETSEPARATOR; // séparateur entre série de données
                        } else {
                            // Non-xy graphs behave like links: the first value child is the data
                            // set, and if it is missing the frame is dropped.
                            Element value = metric.getChild("value");
                            if (value == null) {
                                send = false;
                            } else {
                                graphPdu = graphPdu + value.getText();
                                graphPdu = graphPdu + NDSv3Protocol.GRAPHSEPARATOR;
                                graphPdu = graphPdu + NDSv3Protocol.GRAPHDATASETSEPARATOR; // séparateur entre série de données
                            }
                        }
                        nb++;
                    }
                    retour = retour + NDSv3Protocol.PDUSEPARATOR + NDSv3Protocol.LABELDATA + graphPdu;
                } else if (element.getName().equals("info")) {
                    retour = retour + NDSv3Protocol.PDUTYPEINFOS;

                } else if (element.getName().equals("nla") || element.getName().equals("nlaVirtualElement")) {
                    retour = retour + NDSv3Protocol.PDUTYPENLA;

                }

                // The element's attributes follow the type and any GRAPHDATA field, in the order
                // JDOM returns them.
                List<Attribute> list = element.getAttributes();

                for (Attribute attr : list) {
                    retour = retour + NDSv3Protocol.PDUSEPARATOR + attr.getName() + "=" + attr.getValue();
                }

                retour = retour + NDSv3Protocol.PDUSEPARATOR + "EOT" + "\n";
                // Rectangle frames always have send true, so a rectangle's frame always comes
                // before its DETAILS frame in the result.
                if (send) {
                    retour2 = retour2 + retour;
                }
                // detail is non-empty only for a rectangle with a detail child.
                if (!detail.equals("")) {
                    retour2 = retour2 + detail;
                }
            }
        }
        return retour2;
    }

    /**
     * Turns an alignment, given as a name or as its digit, into the digit string of the matching
     * javax.swing.SwingConstants value: CENTER 0, TOP 1, LEFT 2, BOTTOM 3, RIGHT 4. Any other
     * text, including lower-case names, falls back to 0. A null value throws.
     */
    public static String toJavaSwingConstant(String value) {
        String retour = "0";

        if (value.equals("BOTTOM") || value.equals("3")) {
            retour = "3";
        } else if (value.equals("CENTER") || value.equals("0")) {
            retour = "0";
        } else if (value.equals("LEFT") || value.equals("2")) {
            retour = "2";
        } else if (value.equals("RIGHT") || value.equals("4")) {
            retour = "4";
        } else if (value.equals("TOP") || value.equals("1")) {
            retour = "1";
        }

        return retour;
    }

    /**
     * Replaces each bracketed placeholder with fields of a single Calendar taken for tz when the
     * method starts; the long names use the JVM default locale.
     */
    private static String replaceStandardsDateField(String text, TimeZone tz) {
        Calendar calendar = Calendar.getInstance(tz);
        text = text.replace("[HOUR]", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        String offset = "";
        // Minutes get a leading zero and hours do not, so 9:05 gives [HOUR] 9 and [MINUTE] 05.
        if (calendar.get(Calendar.MINUTE) < 10) {
            offset = "0";
        }
        text = text.replace("[MINUTE]", offset + Integer.toString(calendar.get(Calendar.MINUTE)));
        text = text.replace("[YEAR]", Integer.toString(calendar.get(Calendar.YEAR)));
        // Calendar months start at 0, hence the +1: March is 2 in Calendar and is written as 3.
        text = text.replace("[MONTH]", Integer.toString(calendar.get(Calendar.MONTH) + 1));
        // [MONTH] cannot match inside [LONG_MONTH], because an underscore precedes MONTH there, so
        // the earlier replacement leaves it whole; the same holds for [DAY] and [LONG_DAY].
        text = text.replace("[LONG_MONTH]", calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        text = text.replace("[DAY]", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        // LONG_DAY joins the weekday name, a space and the day of the month, such as the weekday
        // name followed by 3.
        text = text.replace("[LONG_DAY]", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) + " " + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        return text;
    }

    /**
     * Tells whether text holds any bracketed placeholder; GMT timestamps are not checked here.
     */
    public static boolean containDatesFields(String text) {
        return text.contains("[HOUR]") || text.contains("[MINUTE]") || text.contains("[YEAR]") || text.contains("[MONTH]") || text.contains("[LONG_MONTH]") || text.contains("[DAY]") || text.contains("[LONG_DAY]");
    }

    /**
     * Fills the placeholders first, then rewrites each GMT timestamp in text into tz, dropping the
     * date part when that date is today in tz.
     */
    public static String replaceDates(String text, TimeZone tz) {
        // on remplace les [....] par les variables
        text = replaceStandardsDateField(text, tz);

        // Matches a 19xx or 20xx year, a month and day with or without a leading zero, a 24-hour
        // time, and the literal suffix GMT. The z pattern below reads that suffix, so the instant
        // is taken as GMT.
        String regex = "(19|20)\\d{2}-(0[1-9]|1[012]|[1-9])-(0[1-9]|[1-9]|[12][0-9]|3[01]) ([01]?[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9] GMT";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            try {
                // For example, 12:00:00 GMT with tz two hours ahead becomes 14:00:00, shown with
                // the date as seen in tz in yyyy-MM-dd HH:mm:ss form.
                String replacement = stringToLocaDate(matcher.group(), "yyyy-MM-dd HH:mm:ss z", "yyyy-MM-dd HH:mm:ss", tz);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
                sdf.setTimeZone(tz);
                // Removing today's yyyy-MM-dd prefix, trailing space included, leaves only
                // HH:mm:ss for times on the same day; other days keep their full date.
                replacement = replacement.replace(sdf.format(Calendar.getInstance(tz).getTime()), "");
                // The matcher keeps scanning the original string, while replace rewrites every
                // copy of the matched text in the working text. Identical timestamps are therefore
                // all converted on their first match.
                text = text.replace(matcher.group(), replacement);
            } catch (Exception e) {
                // A timestamp that fails to convert has its stack trace printed and stays as it
                // was; scanning continues.
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Same as replaceDates, using the JVM default time zone.
     */
    public static String replaceDateByLocalDate(String text) {
        return NDSv3Protocol.replaceDates(text, TimeZone.getDefault());
    }

    /**
     * The default zone set here is used only when the parsed text carries no zone of its own;
     * under the z pattern the parsed GMT decides the instant.
     */
    private static Date stringToDate(String sDate, String sFormat) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        return sdf.parse(sDate);
    }

    /**
     * Parses sDate with sFormat, then formats the resulting instant with outputFormat in tz.
     */
    private static String stringToLocaDate(String sDate, String sFormat, String outputFormat, TimeZone tz) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(outputFormat);
        sdf.setTimeZone(tz);
        return sdf.format(stringToDate(sDate, sFormat));
    }

    /**
     * CLEANCONFIG frame for configId, with no trailing newline.
     */
    public static String makeCleanConfig(int configId) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPECLEANCONFIG + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUCONFID + "=" + configId + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * VALIDCONFIG frame for configId, with no trailing newline.
     */
    public static String makeValidConfig(int configId) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEVALIDCONFIG + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUCONFID + "=" + configId + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * Any argument below zero leaves its field out. For example, (-1, 50, -1, -1) gives
     * SOT";"TYPE=DISPLAYCONTROL";"LUMINOSITY=50";"EOT.
     */
    public static String makeDisplayControl(int contrast, int luminosity, int volume, int power) {
        String retour = "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEDISPLAYCONTROL;

        if (contrast > -1) {
            retour = retour + NDSv3Protocol.PDUSEPARATOR
                    + NDSv3Protocol.DISPLAYCONTROLCONTRAST + "=" + contrast;
        }

        if (luminosity > -1) {
            retour = retour + NDSv3Protocol.PDUSEPARATOR
                    + NDSv3Protocol.DISPLAYCONTROLLUMINOSITY + "=" + luminosity;
        }

        if (volume > -1) {
            retour = retour + NDSv3Protocol.PDUSEPARATOR
                    + NDSv3Protocol.DISPLAYCONTROLVOLUME + "=" + volume;
        }

        if (power > -1) {
            retour = retour + NDSv3Protocol.PDUSEPARATOR
                    + NDSv3Protocol.DISPLAYCONTROLPOWER + "=" + power;
        }

        // The separator and EOT follow the last field written, or come right after TYPE when all
        // four arguments are below zero.
        retour = retour + NDSv3Protocol.PDUSEPARATOR
                + "EOT";

        return retour;
    }

    /**
     * Login and password go in as given and must not contain the separator text.
     */
    public static String makeAuthentication(String login, String password) {
        return "SOT" + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEAUTHENTICATION + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDULOGIN + "=" + login + NDSv3Protocol.PDUSEPARATOR
                + NDSv3Protocol.PDUPASSWORD + "=" + password + NDSv3Protocol.PDUSEPARATOR
                + "EOT";
    }

    /**
     * Returns true only when the SUCCESS value reads true in any letter case. A missing field
     * gives the empty string and so false; a null response throws inside getValueOf, which is
     * caught and also gives false.
     */
    public static boolean getAuthenticationSuccess(String authenticationResponse) {
        boolean retour = false;
        try {
            retour = Boolean.parseBoolean(getValueOf(authenticationResponse, NDSv3Protocol.PDUSUCCESS));
        } catch (Exception ex) {
        }
        return retour;
    }

    /**
     * Returns the REASON value, or the empty string when the field is absent or the call fails, as
     * it does on a null response.
     */
    public static String getAuthenticationReason(String authenticationResponse) {
        String retour = "";
        try {
            retour = getValueOf(authenticationResponse, NDSv3Protocol.PDUREASON);
        } catch (Exception ex) {
        }
        return retour;
    }

}
