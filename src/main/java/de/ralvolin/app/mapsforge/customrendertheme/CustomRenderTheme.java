/*
 * Loads a mapsforge render theme XML from the app assets into a flat list of RenderRule objects
 * and lets callers switch groups of rules on or off or change their drawing attributes. Each time
 * mapsforge asks for the theme, it writes the current state back out as a fresh XML stream. The
 * constructor calls parse once to build the list and the parent-child links. The show and hide
 * methods select rules through the two getAll filters and flip them, and toStream then walks the
 * list and emits only active rules, each nested under its active parent. The renderRules list and
 * the alreadyFinished scratch list are shared between these paths, and alreadyFinished must be
 * empty when a serialization starts.
 */
package de.ralvolin.app.mapsforge.customrendertheme;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import de.ralvolin.app.database.DBHandlerInterface;
import de.ralvolin.app.mainactivity.GetDBHandlerInterface;
import de.ralvolin.app.mainactivity.MainActivityInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderThemeMenuCallback;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CustomRenderTheme implements XmlRenderTheme {
    /**
     * Marker for an attribute that was absent in the source XML. parse stores it for zoom limits
     * and for every property attribute, and appendRule leaves out any attribute still holding it.
     */
    private static String DEFAULT_VALUE = "DEFAULT_VALUE"; //Immer wenn ein String wiefolgt dann war dieses Attribut nicht gesetzt
    /**
     * All rules in document order. A rule's identifier equals its index here, which the nesting
     * step in parse and the identifier checks in toStream rely on. The field stays null until
     * parse finishes.
     */
    private ArrayList<RenderRule> renderRules;
    /**
     * Identifiers of rules already written in the current toStream pass. appendRule adds nested
     * children to it so that the top-level loop skips them.
     */
    private ArrayList<Integer> alreadyFinished = new ArrayList<>(); //Hilfsarray für getRenderThemeAsStream()
    //Nachdem das Array einmal durchlaufen wurde, muss es wieder geleert werden

    private String relativePathPrefix;

    /**
     * Mode codes accepted by switchMode; any other value only logs an error.
     */
    public static int MODE_SHOW_ALL = 0;
    public static int MODE_HIDE_ALL = 1;
    public static int MODE_SHOW_USER_PREFERENCES = 2;

    private static String LOGTAG = "CUSTOM_RENDER_THEME";

    //Lädt ein XML, welches ein Mapsforge-renderTheme-XML ist, ein
    public CustomRenderTheme(Context context, String pathToActFolder, String pathToFile) throws IOException {
        // The null MainActivityInterface is never used, because zoomToMyLocation is false and that
        // skips the callback at the end of the main constructor.
        this(context, pathToActFolder, pathToFile, false, false, null);
    }

    //Lädt ein XML, welches ein Mapsforge-renderTheme-XML ist, ein
    public CustomRenderTheme(Context context, String pathToActFolder, String pathToFile, boolean useHideAll, boolean zoomToMyLocation, MainActivityInterface mai) throws IOException {
        // Kept for getRelativePathPrefix and also used as the asset folder. An empty or null
        // folder means pathToFile is opened alone.
        this.relativePathPrefix = pathToActFolder;

        AssetManager am = context.getAssets(); //ContextWrapper hat eine Methode zum Laden von assets
        // Folder and file are concatenated as given, so the folder must end with its separator:
        // folder "a/" and file "b.xml" open "a/b.xml", while folder "a" would open "ab.xml".
        InputStream in = am.open(((TextUtils.isEmpty(pathToActFolder)) ? "" : pathToActFolder) + pathToFile);

        try {
            // Parse failures are logged rather than thrown, so the constructor returns normally,
            // and the finally block closes the asset stream in either case.
            parse(in);
        } catch (Exception e) {
            Log.e(LOGTAG, String.valueOf(e.getLocalizedMessage()));
        } finally {
            in.close();
        }

        // The context must implement both MainActivityInterface and GetDBHandlerInterface,
        // otherwise this cast throws ClassCastException. This runs after parse because the filters
        // select from renderRules.
        applyStoredFilterPreferences(((GetDBHandlerInterface) ((MainActivityInterface) context)).getDatabaseHandler()); // Vorherige Filtereinstellungen eintragen

        // The activity is notified with the finished theme and the useHideAll flag only when
        // asked; mai is needed only in this case.
        if (zoomToMyLocation) {
            mai.customRenderThemeIsCreated(this, useHideAll);
        }
    }

    /**
     * MODE_SHOW_USER_PREFERENCES re-reads the stored switches from the handler passed here, not
     * from the one the constructor used.
     */
    public void switchMode(int mode, DBHandlerInterface dbHandler) {
        if (mode == MODE_SHOW_ALL) {
            showAll();
        } else if (mode == MODE_HIDE_ALL) {
            hideAll();
        } else if (mode == MODE_SHOW_USER_PREFERENCES) {
            applyStoredFilterPreferences(dbHandler);
        } else {
            Log.e(LOGTAG, "A stupid mode was requested");
        }
    }

    /**
     * Each stored boolean picks show (true) or hide (false) for one group. The sub-venue indices
     * used here are 0 PC work places, 1 parent and child, 2 media, 3 single work and 4 group work,
     * following the cases in showSubLearningVenue.
     */
    private void applyStoredFilterPreferences(DBHandlerInterface dbHandler) {
        if (dbHandler.getBoolean("filter first aid and defis")) {
            showFirstAidKitsAndDefis();
        } else {
            hideFirstAidKitsAndDefis();
        }
        if (dbHandler.getBoolean("filter stairs and elevators")) {
            showStairsAndElevators();
        } else {
            hideStairsAndElevators();
        }
        if (dbHandler.getBoolean("filter toilette")) {
            showToilets();
        } else {
            hideToilets();
        }
        if (dbHandler.getBoolean("filter learning venues media")) {
            showSubLearningVenue(2);
        } else {
            hideSubLearningVenue(2);
        }
        if (dbHandler.getBoolean("filter learning venues group work")) {
            showSubLearningVenue(4);
        } else {
            hideSubLearningVenue(4);
        }
        if (dbHandler.getBoolean("filter learning venues single work")) {
            showSubLearningVenue(3);
        } else {
            hideSubLearningVenue(3);
        }
        if (dbHandler.getBoolean("filter learning venues parent child")) {
            showSubLearningVenue(1);
        } else {
            hideSubLearningVenue(1);
        }
        if (dbHandler.getBoolean("filter learning venues pc")) {
            showSubLearningVenue(0);
        } else {
            hideSubLearningVenue(0);
        }
        // The general learning-venue switch runs after the five sub-venue switches. Whatever
        // makeActive/makeInactive with exception type 3 does to the "lernort" rules is therefore
        // the final state.
        if (dbHandler.getBoolean("filter learning venues")) {
            showLearningVenues();
        } else {
            hideLearningVenues();
        }
    }

    /**
     * Here the general learning-venue switch runs before the five sub-venue switches, the reverse
     * of applyStoredFilterPreferences, so the sub-venue calls are the last to touch the rules.
     */
    private void hideAll() {
        hideStairsAndElevators();
        hideFirstAidKitsAndDefis();
        hideLearningVenues();
        hideToilets();
        hideSubLearningVenue(0);
        hideSubLearningVenue(4);
        hideSubLearningVenue(3);
        hideSubLearningVenue(1);
        hideSubLearningVenue(2);
    }

    /**
     * Same groups and order as hideAll, using the show calls.
     */
    private void showAll() {
        showStairsAndElevators();
        showFirstAidKitsAndDefis();
        showLearningVenues();
        showToilets();
        showSubLearningVenue(0);
        showSubLearningVenue(4);
        showSubLearningVenue(3);
        showSubLearningVenue(1);
        showSubLearningVenue(2);
    }


    /**
     * Maps index 0 to 4 to one learning-venue node key with value "yes"; any other index changes
     * nothing.
     */
    public void hideSubLearningVenue(int which) {
        switch (which) {
            case 0:
                makeInactive("node", "lernortPCArbeitsplatz", "yes", 3);
                break;
            case 1:
                makeInactive("node", "lernortElternKind", "yes", 3);
                break;
            case 2:
                makeInactive("node", "lernortMedien", "yes", 3);
                break;
            case 3:
                makeInactive("node", "lernortEinzelarbeit", "yes", 3);
                break;
            case 4:
                makeInactive("node", "lernortGruppenarbeit", "yes", 3);
                break;
            default:
                break;
        }
    }

    public void showSubLearningVenue(int which) {
        switch (which) {
            case 0:
                makeActive("node", "lernortPCArbeitsplatz", "yes", 3);
                break;
            case 1:
                makeActive("node", "lernortElternKind", "yes", 3);
                break;
            case 2:
                makeActive("node", "lernortMedien", "yes", 3);
                break;
            case 3:
                makeActive("node", "lernortEinzelarbeit", "yes", 3);
                break;
            case 4:
                makeActive("node", "lernortGruppenarbeit", "yes", 3);
                break;
            default:
                break;
        }

    }

    /**
     * Selects node rules with k "firstAidKit" or "defi" and v "yes". The exception code 3 is
     * handed to RenderRule unchanged.
     */
    public void hideFirstAidKitsAndDefis() {
        makeInactive("node", "firstAidKit", "yes", 3);
        makeInactive("node", "defi", "yes", 3);
    }

    public void showFirstAidKitsAndDefis() {
        makeActive("node", "firstAidKit", "yes", 3);
        makeActive("node", "defi", "yes", 3);
    }

    /**
     * Selects way rules keyed "indoor:area" whose value is "stairways" or "elevator".
     */
    public void hideStairsAndElevators() {
        makeInactive("way", "indoor:area", "stairways", 3);
        makeInactive("way", "indoor:area", "elevator", 3);
    }

    public void showStairsAndElevators() {
        makeActive("way", "indoor:area", "stairways", 3);
        makeActive("way", "indoor:area", "elevator", 3);

    }

    /**
     * Matches on v only (splitWhere 1), so every rule whose v is "toilets" is switched whatever
     * its e and k. It uses the RenderRule call without an exception code.
     */
    public void hideToilets() {
        makeInactive("toilets", 1);
    }

    public void showToilets() {
        makeActive("toilets", 1);
    }

    /**
     * Matches only rules whose k is exactly "lernort"; keys such as "lernortMedien" are different
     * strings and are not selected here.
     */
    public void hideLearningVenues() {
        makeInactive("node", "lernort", "yes", 3);
    }

    public void showLearningVenues() {
        makeActive("node", "lernort", "yes", 3);
    }


    /**
     * Switches every rule selected by one attribute; see getAll(String, int) for the splitWhere
     * codes.
     */
    private void makeActive(String str, int splitWhere) {
        for (RenderRule rr : getAll(str, splitWhere)) {
            rr.makeActive();
        }
    }

    // Dieser ist Public
    public void makeActive(String e, String k, String v) {
        // Selects rules that match all three of e, k and v and calls makeActive without an
        // exception code.
        for (RenderRule rr : getAll(e, k, v)) {
            rr.makeActive();
        }
    }

    /**
     * Same selection, but it hands exceptionType to RenderRule.makeActive, as every show method
     * except showToilets does.
     */
    private void makeActive(String e, String k, String v, int exceptionType) {
        for (RenderRule rr : getAll(e, k, v)) {
            rr.makeActive(exceptionType);
        }
    }

    // splitWhere: 0 = e, 2 = k, 1 = v
    private ArrayList<RenderRule> getAll(String str, int splitWhere) {
        // Matching uses exact String.equals. A rule lacking e, k or v holds an empty string there
        // and so only matches an empty str. A splitWhere other than 0, 1 or 2 returns an empty
        // list. For example, getAll("toilets", 1) returns every rule with v="toilets".
        ArrayList<RenderRule> rVal = new ArrayList<>();
        for (RenderRule rr : renderRules) {
            if (splitWhere == 0) {
                if (rr.getE().equals(str)) {
                    rVal.add(rr);
                }
            } else if (splitWhere == 2) {
                if (rr.getK().equals(str)) {
                    rVal.add(rr);
                }
            } else if (splitWhere == 1) {
                if (rr.getV().equals(str)) {
                    rVal.add(rr);
                }
            }
        }
        return rVal;
    }

    private ArrayList<RenderRule> getAll(String e, String k, String v) {
        ArrayList<RenderRule> rVal = new ArrayList<>();
        // Three full scans, one per attribute. For ("node", "defi", "yes"), hlEs holds the node
        // rules, hlKs the rules keyed "defi" and hlVs the rules valued "yes".
        ArrayList<RenderRule> hlEs = getAll(e, 0);
        ArrayList<RenderRule> hlKs = getAll(k, 2);
        ArrayList<RenderRule> hlVs = getAll(v, 1);
        hlEs.retainAll(hlKs);
        // The loop runs over the rules matching both e and k. A rule is kept when it is also among
        // the v matches, so each rule matching all three is returned once.
        for (RenderRule rr : hlEs) {
            if (hlKs.contains(rr)) {
                if (hlVs.contains(rr)) {
                    rVal.add(rr);
                }
            }
        }
        // The result keeps document order because hlEs was filled from renderRules in order.
        return rVal;
    }

    private void makeInactive(String str, int splitWhere) {
        for (RenderRule rr : getAll(str, splitWhere)) {
            rr.makeInactive();
        }
    }

    // Dieser ist Public
    public void makeInactive(String e, String k, String v) {
        for (RenderRule rr : getAll(e, k, v)) {
            rr.makeInactive();
        }
    }

    /**
     * Hide counterpart that passes the exception code; every hide method except hideToilets uses
     * it.
     */
    private void makeInactive(String e, String k, String v, int exceptionType) {
        for (RenderRule rr : getAll(e, k, v)) {
            rr.makeInactive(exceptionType);
        }
    }

    /**
     * key is matched through getAll(key, type), so type is a splitWhere code (0 e, 2 k, 1 v).
     * whichValue selects property objects by their element code (0 area, 1 line, 2 caption, 3
     * symbol, 4 pathText, 5 circle, 6 lineSymbol, 99 other), and propertyType (1 to 18) picks the
     * attribute to overwrite; other values change nothing. For example, changeValue("toilets", 1,
     * 3, "x.svg", 1) sets src on each symbol of every rule with v="toilets". The new value appears
     * in the next stream built by toStream.
     */
    public void changeValue(String key, int type, int whichValue, String newValue, int propertyType) {
        for (RenderRule rr : getAll(key, type)) {
            for (RulePropertyObject rpo : rr.getRulePropertyObjects()) {
                if (rpo.type == whichValue) {
                    if (propertyType == 1) {
                        rpo.setSrc(newValue);
                    } else if (propertyType == 2) {
                        rpo.setSymbolHeight(newValue);
                    } else if (propertyType == 3) {
                        rpo.setDisplay(newValue);
                    } else if (propertyType == 4) {
                        rpo.setFill(newValue);
                    } else if (propertyType == 5) {
                        rpo.setFontSize(newValue);
                    } else if (propertyType == 6) {
                        rpo.setFontStyle(newValue);
                    } else if (propertyType == 7) {
                        rpo.setFontFamily(newValue);
                    } else if (propertyType == 8) {
                        rpo.setK(newValue);
                    } else if (propertyType == 9) {
                        rpo.setPriority(newValue);
                    } else if (propertyType == 10) {
                        rpo.setStroke(newValue);
                    } else if (propertyType == 11) {
                        rpo.setStrokeWidth(newValue);
                    } else if (propertyType == 12) {
                        rpo.setStrokeDashArray(newValue);
                    } else if (propertyType == 13) {
                        rpo.setStrokeLinecap(newValue);
                    } else if (propertyType == 14) {
                        rpo.setRadius(newValue);
                    } else if (propertyType == 15) {
                        rpo.setScaleRadius(newValue);
                    } else if (propertyType == 16) {
                        rpo.setSymbolWidth(newValue);
                    } else if (propertyType == 17) {
                        rpo.setRepeat(newValue);
                    } else if (propertyType == 18) {
                        rpo.setAlignCenter(newValue);
                    }
                }
            }
        }
    }

    private void parse(InputStream in) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
        // getLocalName below depends on this. Without namespace awareness, element nodes report a
        // null local name and every property element would be skipped.
        db.setNamespaceAware(true);
        DocumentBuilder b = db.newDocumentBuilder();
        Document doc = b.parse(in);
        doc.getDocumentElement().normalize();


        ArrayList<RenderRule> rrs = new ArrayList<>();
        // Returns rule elements at any depth in document order, so a parent rule always gets a
        // smaller index than the rules nested in it. That index becomes the rule's identifier.
        NodeList nl = doc.getElementsByTagName("rule");
        SparseArray<ArrayList<Integer>> nodeHierarchy = new SparseArray<>(); // K ist der Node, V die Kinder
        for (int i = 0; i < nl.getLength(); i++) {
            //Lese Node
            Node rule = nl.item(i);
            Node parent = rule.getParentNode();
            ArrayList<Integer> avi = new ArrayList<>();
            nodeHierarchy.put(i, avi);
            // Looks for this rule's parent among the rule elements. A match is recorded only when
            // rrs already holds a RenderRule with that identifier, which is the case because
            // parents come earlier in document order. A top-level rule's parent is the root
            // element, which matches no index, so nothing is recorded for it.
            for (int j = 0; j < nl.getLength(); j++) {
                if (parent == nl.item(j)) {
                    for (RenderRule rr : rrs) {
                        if (rr.getIdentifier() == j) { //Gemeint ist Identifier == j
                            nodeHierarchy.get(j).add(i);
                        }
                    }
                }
            }

            NamedNodeMap rmns = rule.getAttributes();
            Node en = rmns.getNamedItem("e"); //E.g. 'way' or 'node'
            // A missing e, k or v becomes an empty string, not DEFAULT_VALUE, so appendRule always
            // writes these three attributes.
            String eS = (en != null) ? en.getNodeValue() : "";

            Node kn = rmns.getNamedItem("k"); //E.g. 'name' or 'natural'
            String kS = (kn != null) ? kn.getNodeValue() : "";

            Node vn = rmns.getNamedItem("v");
            String vS = (vn != null) ? vn.getNodeValue() : "";

            Node znin = rmns.getNamedItem("zoom-min");
            // Zoom limits keep DEFAULT_VALUE when absent, so that appendRule can leave them out.
            String zminS = (znin != null) ? znin.getNodeValue() : DEFAULT_VALUE;

            Node znax = rmns.getNamedItem("zoom-max");
            String zmaxS = (znax != null) ? znax.getNodeValue() : DEFAULT_VALUE;

            RenderRule rrObj = new RenderRule();
            // i is also the index this rule will have in rrs, because rrs.add runs exactly once
            // per pass of the outer loop.
            rrObj.setIdentifier(i);
            rrObj.setE(eS);
            rrObj.setV(vS);
            rrObj.setK(kS);
            rrObj.setZoomMax(zmaxS);
            rrObj.setZoomMin(zminS);

            //Lese die Kinder des Nodes, die keine Regeln sind, als Eigenschaftsobjekte
            NodeList actNls = rule.getChildNodes();
            // Every child element other than a nested rule becomes one RulePropertyObject. All the
            // attributes below are read, and any absent ones are stored as DEFAULT_VALUE.
            for (int j = 0; j < actNls.getLength(); j++) {
                Node gneb = actNls.item(j); //Get Node by Number
                String nodeLocalname = gneb.getLocalName();
                if (nodeLocalname == null) {
                    continue; //Ist beispielsweise bei dieser comment line in XML der Fall
                }
                if (nodeLocalname.equals("rule")) {
                    continue; //ignore, rules are collected within here
                }
                NamedNodeMap mnn = gneb.getAttributes();

                Node fill = mnn.getNamedItem("fill"); //E.g. some color
                String filS = (fill != null) ? fill.getNodeValue() : DEFAULT_VALUE;

                Node symbolHeight = mnn.getNamedItem("symbol-height"); //E.g. 18
                String symbolHeightS = (symbolHeight != null) ? symbolHeight.getNodeValue() : DEFAULT_VALUE;

                Node symbolWidth = mnn.getNamedItem("symbol-width"); //E.g. 24
                String symbolWidthS = (symbolWidth != null) ? symbolWidth.getNodeValue() : DEFAULT_VALUE;

                Node strokeDashArray = mnn.getNamedItem("stroke-dasharray");
                String strokeDashArrayS = (strokeDashArray != null) ? strokeDashArray.getNodeValue() : DEFAULT_VALUE;

                Node strokeLinecap = mnn.getNamedItem("stroke-linecap");
                String strokeLinecapS = (strokeLinecap != null) ? strokeLinecap.getNodeValue() : DEFAULT_VALUE;

                Node display = mnn.getNamedItem("display");
                String displayS = (display != null) ? display.getNodeValue() : DEFAULT_VALUE;

                Node fontSize = mnn.getNamedItem("font-size");
                String fontSizeS = (fontSize != null) ? fontSize.getNodeValue() : DEFAULT_VALUE;

                Node k = mnn.getNamedItem("k");
                String propertyKS = (k != null) ? k.getNodeValue() : DEFAULT_VALUE;

                Node priority = mnn.getNamedItem("priority");
                String priorityS = (priority != null) ? priority.getNodeValue() : DEFAULT_VALUE;

                Node stroke = mnn.getNamedItem("stroke");
                String strokeS = (stroke != null) ? stroke.getNodeValue() : DEFAULT_VALUE;

                Node strokeWidth = mnn.getNamedItem("stroke-width");
                String strokeWidthS = (strokeWidth != null) ? strokeWidth.getNodeValue() : DEFAULT_VALUE;

                Node fontStyle = mnn.getNamedItem("font-style");
                String fontStyleS = (fontStyle != null) ? fontStyle.getNodeValue() : DEFAULT_VALUE;

                Node fontFamily = mnn.getNamedItem("font-family");
                String fontFamilyS = (fontFamily != null) ? fontFamily.getNodeValue() : DEFAULT_VALUE;

                Node src = mnn.getNamedItem("src");
                String srcS = (src != null) ? src.getNodeValue() : DEFAULT_VALUE;

                Node radius = mnn.getNamedItem("radius");
                String radiusS = (radius != null) ? radius.getNodeValue() : DEFAULT_VALUE;

                Node scaleRadius = mnn.getNamedItem("scale-radius");
                String scaleRadiusS = (scaleRadius != null) ? scaleRadius.getNodeValue() : DEFAULT_VALUE;

                Node repeat = mnn.getNamedItem("repeat");
                String repeatS = (repeat != null) ? repeat.getNodeValue() : DEFAULT_VALUE;

                Node alignCenter = mnn.getNamedItem("align-center");
                String alignCenterS = (alignCenter != null) ? alignCenter.getNodeValue() : DEFAULT_VALUE;


                RulePropertyObject rpoO = new RulePropertyObject();
                rpoO.setFill(filS);
                rpoO.setDisplay(displayS);
                rpoO.setFontStyle(fontStyleS);
                rpoO.setFontSize(fontSizeS);
                rpoO.setFontFamily(fontFamilyS);
                rpoO.setK(propertyKS);
                rpoO.setPriority(priorityS);
                rpoO.setSrc(srcS);
                rpoO.setStroke(strokeS);
                rpoO.setStrokeDashArray(strokeDashArrayS);
                rpoO.setStrokeLinecap(strokeLinecapS);
                rpoO.setStrokeWidth(strokeWidthS);
                rpoO.setSymbolHeight(symbolHeightS);
                rpoO.setSymbolWidth(symbolWidthS);
                rpoO.setRadius(radiusS);
                rpoO.setScaleRadius(scaleRadiusS);
                rpoO.setRepeat(repeatS);
                rpoO.setAlignCenter(alignCenterS);
                int objectType;
                // Element names map to the codes that appendRule and changeValue use. Note that
                // pathText is 4 and circle is 5. An unrecognised element gets 99, which appendRule
                // writes back as "unknown-object".
                switch (nodeLocalname) {
                    case "area":
                        objectType = 0;
                        break;
                    case "line":
                        objectType = 1;
                        break;
                    case "caption":
                        objectType = 2;
                        break;
                    case "symbol":
                        objectType = 3;
                        break;
                    case "circle":
                        objectType = 5;
                        break;
                    case "pathText":
                        objectType = 4;
                        break;
                    case "lineSymbol":
                        objectType = 6;
                        break;
                    default:
                        objectType = 99;
                }
                rpoO.setType(objectType); // 0 = area, 1 = line, 2 = caption, 3 = symbol
                rrObj.addRulePropertyObject(rpoO);
            }
            rrs.add(rrObj);
        }

        // Schachtelung
        for (int indexOfElement = 0; indexOfElement < nodeHierarchy.size(); indexOfElement++) {

            // nodeHierarchy received keys 0 to n-1 in order, so indexOfKey(k) returns k, and rkey
            // is both the parent's identifier and its index in rrs. Children are attached in
            // document order.
            int rkey = nodeHierarchy.indexOfKey(indexOfElement);
            for (Integer i : nodeHierarchy.get(rkey)) {
                rrs.get(rkey).addChild(rrs.get(i));
            }
        }

        // Assigned only after the whole tree is built. If parsing throws before this point, the
        // field keeps its earlier value.
        renderRules = rrs; // Renderrules für diese Objektinstanz festlegen
    }

    /**
     * Writes one rule indented by four spaces per depth level, then its property elements one
     * level deeper, then its active children recursively one level deeper again, and finally its
     * closing tag. It returns the same builder it received.
     */
    private StringBuilder appendRule(StringBuilder sb, RenderRule rr, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("    ");
        }
        // e, k and v are always written, even when empty.
        sb.append("<rule ");
        sb.append("e=\"");
        sb.append(rr.getE());
        sb.append("\" k=\"");
        sb.append(rr.getK());
        sb.append("\" v=\"");
        sb.append(rr.getV());
        sb.append("\"");
        if (!rr.getZoomMin().equals(DEFAULT_VALUE)) {
            sb.append(" zoom-min=\"");
            sb.append(rr.getZoomMin());
            sb.append("\"");
        }
        if (!rr.getZoomMax().equals(DEFAULT_VALUE)) {
            sb.append(" zoom-max=\"");
            sb.append(rr.getZoomMax());
            sb.append("\"");
        }
        sb.append(">\n");
        if (rr.getRulePropertyObjects() != null) {
            // Property elements are indented one level deeper. depth is restored afterwards so
            // that the children and the closing tag are placed relative to the rule's own level.
            depth += 1; // + 1

            for (RulePropertyObject rpo : rr.getRulePropertyObjects()) {
                for (int objects = 0; objects < depth; objects++) {
                    sb.append("    ");
                }
                // Reverses the element-code mapping made in parse.
                if (rpo.type == 0) {
                    sb.append("<area ");
                } else if (rpo.type == 1) {
                    sb.append("<line ");
                } else if (rpo.type == 3) {
                    sb.append("<symbol ");
                } else if (rpo.type == 2) {
                    sb.append("<caption ");
                } else if (rpo.type == 5) {
                    sb.append("<circle ");
                } else if (rpo.type == 4) {
                    sb.append("<pathText ");
                } else if (rpo.type == 6) {
                    sb.append("<lineSymbol ");
                } else {
                    sb.append("<unknown-object ");
                }

                // Each attribute is written only if it was present in the source or was later set
                // through changeValue to something other than DEFAULT_VALUE.
                if (!rpo.getDisplay().equals(DEFAULT_VALUE)) {
                    sb.append("display=\"");
                    sb.append(rpo.getDisplay());
                    sb.append("\" ");
                }
                if (!rpo.getFill().equals(DEFAULT_VALUE)) {
                    sb.append("fill=\"");
                    sb.append(rpo.getFill());
                    sb.append("\" ");
                }
                if (!rpo.getStroke().equals(DEFAULT_VALUE)) {
                    sb.append("stroke=\"");
                    sb.append(rpo.getStroke());
                    sb.append("\" ");
                }
                if (!rpo.getStrokeWidth().equals(DEFAULT_VALUE)) {
                    sb.append("stroke-width=\"");
                    sb.append( rpo.getStrokeWidth());
                    sb.append("\" ");
                }
                if (!rpo.getSrc().equals(DEFAULT_VALUE)) {
                    sb.append("src=\"");
                    sb.append(rpo.getSrc());
                    sb.append("\" ");
                }
                if (!rpo.getSymbolHeight().equals(DEFAULT_VALUE)) {
                    sb.append("symbol-height=\"");
                    sb.append(rpo.getSymbolHeight());
                    sb.append("\" ");
                }
                if (!rpo.getSymbolWidth().equals(DEFAULT_VALUE)) {
                    sb.append("symbol-width=\"");
                    sb.append(rpo.getSymbolWidth());
                    sb.append("\" ");
                }
                if (!(rpo.getStrokeDashArray()).equals(DEFAULT_VALUE)) {
                    sb.append("stroke-dasharray=\"");
                    sb.append(rpo.getStrokeDashArray());
                    sb.append("\" ");
                }
                if (!rpo.getStrokeLinecap().equals(DEFAULT_VALUE)) {
                    sb.append("stroke-linecap=\"");
                    sb.append(rpo.getStrokeLinecap());
                    sb.append("\" ");
                }

                if (!rpo.getFontSize().equals(DEFAULT_VALUE)) {
                    sb.append("font-size=\"");
                    sb.append(rpo.getFontSize());
                    sb.append("\" ");
                }
                if (!rpo.getK().equals(DEFAULT_VALUE)) {
                    sb.append("k=\"");
                    sb.append(rpo.getK());
                    sb.append("\" ");
                }
                if (!rpo.getPriority().equals(DEFAULT_VALUE)) {
                    sb.append("priority=\"");
                    sb.append(rpo.getPriority());
                    sb.append("\" ");
                }
                if (!rpo.getFontStyle().equals(DEFAULT_VALUE)) {
                    sb.append("font-style=\"");
                    sb.append(rpo.getFontStyle());
                    sb.append("\" ");
                }
                if (!rpo.getFontFamily().equals(DEFAULT_VALUE)) {
                    sb.append("font-family=\"");
                    sb.append(rpo.getFontFamily());
                    sb.append("\" ");
                }
                if (!rpo.getRadius().equals(DEFAULT_VALUE)) {
                    sb.append("radius=\"");
                    sb.append(rpo.getRadius());
                    sb.append("\" ");
                }
                if (!rpo.getScaleRadius().equals(DEFAULT_VALUE)) {
                    sb.append("scale-radius=\"");
                    sb.append(rpo.getScaleRadius());
                    sb.append("\" ");
                }
                if (!rpo.getRepeat().equals(DEFAULT_VALUE)) {
                    sb.append("repeat=\"");
                    sb.append(rpo.getRepeat());
                    sb.append("\"  ");
                }
                if (!rpo.getAlignCenter().equals(DEFAULT_VALUE)) {
                    sb.append("align-center=\"");
                    sb.append(rpo.getAlignCenter());
                    sb.append("\" ");
                }
                sb.append("/>\n");
            }
            depth -= 1;
        }
        // Inactive children are not written, and rules nested inside them are not reached through
        // this parent either.
        for (RenderRule chRR : rr.getChildren()) {
            if (chRR.isActive()) {
                // Recording the child stops the top-level loop in toStream from writing it a
                // second time at level 1.
                alreadyFinished.add(chRR.getIdentifier());  // Ein Element sollte höchstens 1 mal "include"d werden
                sb = appendRule(sb, chRR, depth + 1);
            }
        }

        for (int i = 0; i < depth; i++) {
            sb.append("    ");
        }
        sb.append("</rule>\n");
        // depth 1 is the level toStream uses for top-level rules.
        if (depth == 1) { //Leerzeile nach einer Toplevel-Rule
            sb.append("\n");
        }
        return sb;
    }

    /**
     * Rebuilds the whole theme on each call from the current active flags, so show and hide
     * changes take effect the next time mapsforge reads the stream.
     */
    private InputStream toStream() {
        StringBuilder b = new StringBuilder();
        // The root element, its background colours and its version are fixed here rather than
        // taken from the parsed source file.
        b.append(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<rendertheme xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" map-background=\"#F8F8F8\"\n" +
                        "    map-background-outside=\"#DDDDDD\" version=\"5\" xmlns=\"http://mapsforge.org/renderTheme\"\n" +
                        "    xsi:schemaLocation=\"http://mapsforge.org/renderTheme https://raw.githubusercontent.com/mapsforge/mapsforge/master/resources/renderTheme-v6.xsd\">\n\n"
        );
        // A rule is written at level 1 only if it is active and has not already been written as a
        // nested child. Because parents precede their children in the list, an active parent
        // writes its active children before the loop reaches them.
        for (RenderRule rr : renderRules) {
            if (!alreadyFinished.contains(rr.getIdentifier()) && rr.isActive()) {
                alreadyFinished.add(rr.getIdentifier());  // Ein Element sollte höchstens 1 mal "include"d werden
                b = appendRule(b, rr, 1); //Toplevel-Rule
            }
        }
        b.append(
                "</rendertheme>"
        );
        String xml = b.toString();

        InputStream is = new ByteArrayInputStream(xml.getBytes()); //Das ist als Rückgabewert gedacht
        // Clearing after the pass lets the next call start empty. Without it, every rule written
        // last time would be skipped and only the root element would be output.
        alreadyFinished.clear();
        return is;
    }

    @Override
    public String getRelativePathPrefix() {
        // Returns the same folder prefix the constructor used to open the theme asset.
        return this.relativePathPrefix;
    }

    @Override
    public InputStream getRenderThemeAsStream() {
        // Each call returns a new stream built from the current rule state.
        return this.toStream();
    }

    @Override
    public XmlRenderThemeMenuCallback getMenuCallback() {
        return null; //Kein Menü-Callback
    }

    @Override
    public void setMenuCallback(XmlRenderThemeMenuCallback xmlRenderThemeMenuCallback) {
        // Keine Funktion momentan, da wir hier null ausgeben wollen
    }
}
