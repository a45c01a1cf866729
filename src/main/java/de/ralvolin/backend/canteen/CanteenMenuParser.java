/*
 * Loads the weekly menus of a fixed set of canteens from XML feeds and groups each day's dishes by
 * kind for callers that request one canteen and one weekday. The constructor first parses each
 * canteen's copy cached in the database on the calling thread, then starts a background thread
 * that downloads and parses every feed again. After each pass in which at least one canteen
 * succeeded, it notifies the main activity interface. parseCanteenXml writes into the shared
 * canteensMenus, contentAvailable and propertyLookup, which getWeekDayMenus, isFinished and the
 * public lookup then read.
 */
package de.ralvolin.backend.canteen;

import de.ralvolin.backend.Utility;
import de.ralvolin.backend.canteen.canteenitems.CanteenGroup;
import de.ralvolin.backend.canteen.canteenitems.CanteenItem;
import de.ralvolin.backend.canteen.canteenitems.Ingredient;
import de.ralvolin.backend.canteen.canteenitems.Property;
import de.ralvolin.backend.mainactivity.BackendMainActivityInterface;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class parsing weekly menus.
 * Main purpose is to fill {@link #canteensMenus} with the menus of every canteen, read from XML.
 */
public class CanteenMenuParser {

    /**
     * Feed addresses, one per canteen; parseCanteenXml uses the last three characters of each
     * address as the canteen's key in the database.
     */
    private static final String URL_BISTRO_MORGENDBREEDE = "http://export.studierendenwerk-bielefeld.de/index.php?id=535";
    private static final String URL_CAFETERIA_FHC = "http://export.studierendenwerk-bielefeld.de/index.php?id=536";
    private static final String URL_CAFETERIA_X = "http://export.studierendenwerk-bielefeld.de/index.php?id=537";
    private static final String URL_CANTEEN_X = "http://export.studierendenwerk-bielefeld.de/index.php?id=488";
    private static final String URL_WESTEND = "http://export.studierendenwerk-bielefeld.de/index.php?id=545";
    /**
     * The position of a URL in this list is the canteen index used throughout: in canteensMenus,
     * in contentAvailable and as the canteenID argument of getWeekDayMenus.
     */
    private static final ArrayList<String> LIST_OF_CANTEEN_URLS;

    static {
        // The order here fixes the canteen indices, so reordering it changes which canteen each
        // index returns to callers.
        LIST_OF_CANTEEN_URLS = new ArrayList<>(Arrays.asList(
                URL_CANTEEN_X, URL_CAFETERIA_X, URL_WESTEND, URL_CAFETERIA_FHC, URL_BISTRO_MORGENDBREEDE
        ));
    }
    private final String LOGTAG = "CanteenParser";
    /**
     * One flag per canteen, aligned with LIST_OF_CANTEEN_URLS; it holds five entries for the five
     * URLs. A flag is only ever set to true, so a canteen that loaded from the cache stays flagged
     * even if its later download fails.
     */
    private ArrayList<Boolean> contentAvailable = new ArrayList<>(Arrays.asList(false,false,false,false,false));
    /**
     * Set when any canteen parses in the current pass and reset after the interface has been
     * notified, so each pass triggers at most one callback.
     */
    private boolean newContentAvailable = false;
    private BackendMainActivityInterface mainActivityInterface;

    /**
     * Three levels: canteen index, then day index (Monday = 0), then the menu groups of that day.
     */
    private ArrayList<ArrayList<ArrayList<CanteenGroup>>> canteensMenus;

    /**
     * Maps a property identifier to its Property, merged from every feed parsed; a later feed with
     * the same identifier replaces the earlier entry.
     */
    public HashMap<String, Property> propertyLookup;

    public CanteenMenuParser(BackendMainActivityInterface mainActivityInterface) {
        this.mainActivityInterface = mainActivityInterface;
        // Each canteen gets an empty week up front so that parseCanteenXml can set its slot by
        // index; a canteen whose parsing fails keeps this empty list and has no day to return.
        canteensMenus = new ArrayList<>(LIST_OF_CANTEEN_URLS.size());
        for (int i = 0; i < LIST_OF_CANTEEN_URLS.size(); i++) {
            canteensMenus.add(new ArrayList<ArrayList<CanteenGroup>>());
        }

        propertyLookup = new HashMap<>();

        // First pass: reads only the database copies, synchronously, so menus can be shown before
        // any network access.
        for (int i = 0; i < LIST_OF_CANTEEN_URLS.size(); i++){
            final String curentURL = LIST_OF_CANTEEN_URLS.get(i);
            try {
                // Only marks the canteen available when parsing finished without an exception,
                // because the flag is set after the call returns.
                parseCanteenXml(true,curentURL);
                contentAvailable.set(i, true);
                newContentAvailable = true;
            } catch (XmlPullParserException e) {
                System.out.println(LOGTAG+"There was a problem creating the Parser"+i);
            } catch (MalformedURLException e) {
                System.out.println(LOGTAG+"The URL was malformed"+i);
            } catch (Exception e) {
                System.out.println(LOGTAG+"Fatal error"+i+e);
            }
        }
        if (newContentAvailable) {
            mainActivityInterface.canteenMenuParserHasContent(this);
            newContentAvailable = false;
        }
        // Second pass on a new thread: downloads every feed, which both refreshes the database
        // copy and replaces the menus parsed from the cache.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < LIST_OF_CANTEEN_URLS.size(); i++){
                    final String curentURL = LIST_OF_CANTEEN_URLS.get(i);
                    try {
                        parseCanteenXml(false,curentURL);
                        contentAvailable.set(i, true);
                        newContentAvailable = true;
                    } catch (XmlPullParserException e) {
                        System.out.println(LOGTAG+"There was a problem creating the Parser"+i);
                    } catch (MalformedURLException e) {
                        System.out.println(LOGTAG+"The URL was malformed"+i);
                    } catch (Exception e) {
                        System.out.println(LOGTAG+"Fatal error"+i+e);
                    }
                }
                if (newContentAvailable) {
                    // Inside the anonymous Runnable, a bare this would be the Runnable, so the
                    // outer instance is named explicitly.
                    mainActivityInterface.canteenMenuParserHasContent(CanteenMenuParser.this);
                    newContentAvailable = false;
                }
            }
        }).start();
    }

    /**
     * Method that cleans up a text containing many special characters and 'anonyms'.
     *
     * @param dirty The text to be cleaned.
     * @return The 'nice' and 'formatted' text.
     */
    private String clean(String dirty) {
        // The order of the replacements matters: <br> becomes a line break before the general tag
        // removal, and tags become spaces before runs of spaces are collapsed. For example "Reis
        // <i>hell</i>  (A)" becomes "Reis  hell   (A)", then "Reis hell (A)", then "Reis hell(A)".
        return dirty
                .replaceAll("\t\n", "") // tab + line break (speiseplan items)
                .replaceAll("<br>", "\n") // line breaks (speiseplan items)
                .replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", " ") // xml tags (speiseplan items)
                .replaceAll(" +", " ") // multiple spaces (speiseplan items)
                .replaceAll(" \\(", "(") // remove space before bracket (speiseplan items)
                .replaceAll("\\) ,", "),") // remove space before comma (post modification by other replaceAll)
                .replaceAll(" +€", "€") // remove space before euro
                .replaceAll("&nbsp;", " ") // &nbsp; (speiseplan additional infos)
                .replaceAll("&#?\\w+;", "") // other xml codes (speiseplan additional infos)
                .trim() // spaces at begin and end of string
                .replaceAll("\u00A0","") // \u00A0 (speiseplan additional infos)
                ;
    }

    /**
     * With oldContent true the XML comes from the database copy, and the method throws
     * NoFileToReadFromException if there is none or its week differs from the current one. With
     * false it downloads the feed and stores it first. It then pull-parses plan/day/menus/menu and
     * plan/properties into CanteenItem and Property objects, appends the Sunday items to every day
     * and groups each day by item kind. Finally it writes the week into canteensMenus at this
     * URL's index and adds the properties to propertyLookup.
     */
    private void parseCanteenXml(boolean oldContent, String canteenURL) throws Exception {
        // XML
        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        xmlFactoryObject.setNamespaceAware(true);
        // setNamespaceAware sets this same feature, so this call turns namespace processing off
        // again; the require calls pass a null namespace and match on element names only.
        xmlFactoryObject.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        XmlPullParser parser = xmlFactoryObject.newPullParser();
        Integer lengthURL = canteenURL.length();
        // The key is the last three characters of the URL, so an address ending in id=488 is
        // stored and looked up under "488".
        String canteenID = canteenURL.substring(lengthURL-3,lengthURL);

        CanteenXMLContent canteenXMLContent;
        if(oldContent){
            canteenXMLContent = mainActivityInterface.getDatabaseHandler().getCanteenXMLContent(canteenID); //Loads the xml content from the database
            if (canteenXMLContent == null) { throw new NoFileToReadFromException("The file saved is expired or does not exist."); } //No file saved in the table
            int weekNumber = canteenXMLContent.getWeek();
            Calendar calendar = Calendar.getInstance();
            // Only the week-of-year number is compared with the number saved alongside the
            // content.
            if (calendar.get(Calendar.WEEK_OF_YEAR)!=weekNumber) { throw  new NoFileToReadFromException("The file saved is expired or does not exist.");} //Week number is not the same as the week number of the saved content
        }else{
            // The freshly downloaded content is stored in the database before parsing begins,
            // together with the current week number, so that the next start can take the cached
            // path.
            int weekNumber = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
            canteenXMLContent = new CanteenXMLContent(canteenID,readFromUrl(canteenURL),weekNumber);
            mainActivityInterface.getDatabaseHandler().addCanteenXMLContent(canteenXMLContent); // Adds the xml content to the database
        }

        ArrayList<ArrayList<CanteenItem>> dayListOfMenus = new ArrayList<>();
        ArrayList<CanteenItem> sundayMenus = new ArrayList<>();
        ArrayList<Property> propertyList = new ArrayList<>();

        parser.setInput(new StringReader(canteenXMLContent.getContent()));
        parser.nextTag();
        // The root element must be plan; any other root makes require throw
        // XmlPullParserException, and the canteen is left without menus.
        parser.require(XmlPullParser.START_TAG, null, "plan");
        // Each loop of this form reads events until the end tag of the element it is inside,
        // ignores anything that is not a start tag and hands unknown elements to skip so nesting
        // stays balanced.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {

                case "day": { // day
                    // A new list is created per day element and filled through this same reference
                    // later, so it does not matter whether weekday comes before or after menus
                    // inside the day.
                    ArrayList<CanteenItem> menuList = new ArrayList<>();
                    parser.require(XmlPullParser.START_TAG, null, "day");
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        switch (parser.getName()) {
                            case "weekday": { // weekday
                                if (parser.next() == XmlPullParser.TEXT) {
                                    String weekdayName = parser.getText();
                                    // A Sunday list is held apart instead of becoming a day of its
                                    // own, and its items are appended to each weekday after
                                    // parsing. A day without a weekday element is never added, and
                                    // its menus are dropped.
                                    if (weekdayName.equals("Sonntag")) {
                                        // sunday items are added to every other day
                                        sundayMenus = menuList;
                                    } else {
                                        dayListOfMenus.add(menuList);
                                    }
                                    // Both paths of this pattern leave the parser on the element's
                                    // end tag: nextTag moves there past the text, and an empty
                                    // element is already on it. This lets the enclosing loop
                                    // continue from the same position either way.
                                    parser.nextTag();
                                }
                                break;
                            }
                            case "menus": { // menus
                                parser.require(XmlPullParser.START_TAG, null, "menus");
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    if (parser.getName().equals("menu")) { // menu

                                        parser.require(XmlPullParser.START_TAG, null, "menu");
                                        // The item is added before its children are read, so a
                                        // menu element is kept even if none of its fields are
                                        // present.
                                        CanteenItem canteenItem = new CanteenItem();
                                        menuList.add(canteenItem);

                                        while (parser.next() != XmlPullParser.END_TAG) {
                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                continue;
                                            }
                                            switch (parser.getName()) {
                                                case "title": { // title
                                                    if (parser.next() == XmlPullParser.TEXT) {
                                                        canteenItem.setKind(clean(parser.getText()));
                                                        parser.nextTag();
                                                    }
                                                    break;
                                                }
                                                case "descriptionHTML": { // descriptionHTML
                                                    if (parser.next() == XmlPullParser.TEXT) {
                                                        canteenItem.setDescription(clean(parser.getText()));
                                                        parser.nextTag();
                                                    }
                                                    break;
                                                }
                                                case "price": { // price
                                                    parser.require(XmlPullParser.START_TAG, null, "price");
                                                    while (parser.next() != XmlPullParser.END_TAG) {
                                                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                            continue;
                                                        }
                                                        switch (parser.getName()) {
                                                            case "student": { // student
                                                                if (parser.next() == XmlPullParser.TEXT) {
                                                                    // Price slots by index: 0 student, 1 servant, 2
                                                                    // guest, 3 refill, 4 indi, 5 display; each text is
                                                                    // cleaned and then given a euro sign by addEuro.
                                                                    canteenItem.setPrices(0, addEuro(clean(parser.getText())));
                                                                    parser.nextTag();
                                                                }
                                                                break;
                                                            }
                                                            case "servant": { // servant
                                                                if (parser.next() == XmlPullParser.TEXT) {
                                                                    canteenItem.setPrices(1, addEuro(clean(parser.getText())));
                                                                    parser.nextTag();
                                                                }
                                                                break;
                                                            }
                                                            case "guest": { // guest
                                                                if (parser.next() == XmlPullParser.TEXT) {
                                                                    canteenItem.setPrices(2, addEuro(clean(parser.getText())));
                                                                    parser.nextTag();
                                                                }
                                                                break;
                                                            }
                                                            case "refill": { // refill
                                                                if (parser.next() == XmlPullParser.TEXT) {
                                                                    canteenItem.setPrices(3, addEuro(clean(parser.getText())));
                                                                    parser.nextTag();
                                                                }
                                                                break;
                                                            }
                                                            case "indi": { // indi
                                                                if (parser.next() == XmlPullParser.TEXT) {
                                                                    canteenItem.setPrices(4, addEuro(clean(parser.getText())));
                                                                    parser.nextTag();
                                                                }
                                                                break;
                                                            }
                                                            case "display": { // display
                                                                if (parser.next() == XmlPullParser.TEXT) {
                                                                    canteenItem.setPrices(5, addEuro(clean(parser.getText())));
                                                                    parser.nextTag();
                                                                }
                                                                break;
                                                            }
                                                            default: {
                                                                skip(parser);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                case "components": { // components
                                                    parser.require(XmlPullParser.START_TAG, null, "components");
                                                    while (parser.next() != XmlPullParser.END_TAG) {
                                                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                            continue;
                                                        }
                                                        switch (parser.getName()) {
                                                            case "main": { // main
                                                                parser.require(XmlPullParser.START_TAG, null, "main");
                                                                Ingredient ingredient = new Ingredient();
                                                                // The main component is attached before its
                                                                // component child is read; only title text and
                                                                // property identifiers are collected from it.
                                                                canteenItem.setMainComponent(ingredient);
                                                                while (parser.next() != XmlPullParser.END_TAG) {
                                                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                                        continue;
                                                                    }
                                                                    if (parser.getName().equals("component")) {
                                                                        parser.require(XmlPullParser.START_TAG, null, "component");
                                                                        while (parser.next() != XmlPullParser.END_TAG) {
                                                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                                                continue;
                                                                            }
                                                                            switch (parser.getName()) {
                                                                                case "title": {
                                                                                    if (parser.next() == XmlPullParser.TEXT) {
                                                                                        ingredient.setMainComponent(clean(parser.getText()));
                                                                                        parser.nextTag();
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                case "property": {
                                                                                    // A property here is expected to be an empty
                                                                                    // element: only its identifier attribute is read,
                                                                                    // and nextTag then expects its end tag, with only
                                                                                    // whitespace in between.
                                                                                    ingredient.addProperty(clean(parser.getAttributeValue(null, "identifier")));
                                                                                    parser.nextTag();
                                                                                    break;
                                                                                }
                                                                                default: {
                                                                                    skip(parser);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        skip(parser);
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            case "sauce": { // sauce
                                                                parser.require(XmlPullParser.START_TAG, null, "sauce");
                                                                Ingredient ingredient = new Ingredient();
                                                                canteenItem.setSauce(ingredient);
                                                                while (parser.next() != XmlPullParser.END_TAG) {
                                                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                                        continue;
                                                                    }
                                                                    if (parser.getName().equals("component")) {
                                                                        parser.require(XmlPullParser.START_TAG, null, "component");
                                                                        while (parser.next() != XmlPullParser.END_TAG) {
                                                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                                                continue;
                                                                            }
                                                                            switch (parser.getName()) {
                                                                                case "title": {
                                                                                    if (parser.next() == XmlPullParser.TEXT) {
                                                                                        ingredient.setMainComponent(clean(parser.getText()));
                                                                                        parser.nextTag();
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                case "property": {
                                                                                    ingredient.addProperty(clean(parser.getAttributeValue(null, "identifier")));
                                                                                    parser.nextTag();
                                                                                    break;
                                                                                }
                                                                                default: {
                                                                                    skip(parser);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        skip(parser);
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            case "sub": { // sub
                                                                parser.require(XmlPullParser.START_TAG, null, "sub");
                                                                while (parser.next() != XmlPullParser.END_TAG) {
                                                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                                        continue;
                                                                    }
                                                                    if (parser.getName().equals("component")) {
                                                                        Ingredient ingredient = new Ingredient();
                                                                        // Unlike main and sauce, which each hold one
                                                                        // Ingredient, every component inside sub becomes its
                                                                        // own Ingredient added to the item's list.
                                                                        canteenItem.addSub(ingredient);
                                                                        parser.require(XmlPullParser.START_TAG, null, "component");
                                                                        while (parser.next() != XmlPullParser.END_TAG) {
                                                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                                                continue;
                                                                            }
                                                                            switch (parser.getName()) {
                                                                                case "title": {
                                                                                    if (parser.next() == XmlPullParser.TEXT) {
                                                                                        ingredient.setMainComponent(clean(parser.getText()));
                                                                                        parser.nextTag();
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                case "property": {
                                                                                    ingredient.addProperty(clean(parser.getAttributeValue(null, "identifier")));
                                                                                    parser.nextTag();
                                                                                    break;
                                                                                }
                                                                                default: {
                                                                                    skip(parser);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        skip(parser);
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            default: {
                                                                skip(parser);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                case "additionalInfo": { // additionalInfo
                                                    if (parser.next() == XmlPullParser.TEXT) {
                                                        canteenItem.setAdditionalInfo(clean(parser.getText()));
                                                        parser.nextTag();
                                                    }
                                                    break;
                                                }
                                                case "comment": { // comment
                                                    if (parser.next() == XmlPullParser.TEXT) {
                                                        canteenItem.setComment(clean(parser.getText()));
                                                        parser.nextTag();
                                                    }
                                                    break;
                                                }
                                                default: {
                                                    skip(parser);
                                                    break;
                                                }
                                            }
                                        }

                                    } else {
                                        skip(parser);
                                    }
                                }
                                break;
                            }
                            default: {
                                skip(parser);
                                break;
                            }
                        }
                    }
                    break;
                }
                case "properties": { // properties
                    parser.require(XmlPullParser.START_TAG, null, "properties");
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        // Each property element produces one Property keyed by its identifier
                        // attribute, with its title and description read from the child elements.
                        if (parser.getName().equals("property")) { // property
                            Property property = new Property();
                            propertyList.add(property);
                            property.setIdentifier(clean(parser.getAttributeValue(null, "identifier")));

                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                switch (parser.getName()) {
                                    case "title": {
                                        if (parser.next() == XmlPullParser.TEXT) {
                                            property.setTitle(clean(parser.getText()));
                                            parser.nextTag();
                                        }
                                        break;
                                    }
                                    case "description": {
                                        if (parser.next() == XmlPullParser.TEXT) {
                                            property.setDescription(clean(parser.getText()));
                                            parser.nextTag();
                                        }
                                        break;
                                    }
                                    default: {
                                        skip(parser);
                                        break;
                                    }
                                }
                            }

                        } else {
                            skip(parser);
                        }
                    }
                    break;
                }
                default: {
                    skip(parser);
                    break;
                }
            }
        }

        // pad a four-day week to five days
        if (dayListOfMenus.size() == 4) {
            dayListOfMenus.add(new ArrayList<CanteenItem>());
        }
        ArrayList<ArrayList<CanteenGroup>> weekListOfCanteenGroups = new ArrayList<>();
        for (ArrayList<CanteenItem> dayList : dayListOfMenus) {

            ArrayList<CanteenGroup> currentDayListOfMenus = new ArrayList<>();
            weekListOfCanteenGroups.add(currentDayListOfMenus);
            // The Sunday items are added to the day's list itself, and the same item objects then
            // appear in every day.
            dayList.addAll(sundayMenus);

            for (CanteenItem canteenItem : dayList) {

                // remove property identifiers from the main component name
                String mainName = canteenItem.getMainComponent().getMainComponent();
                // Identifiers are removed in both "x," and "(x)" form. For "Schnitzel(a,b)" with
                // properties a and b: removing "a," gives "Schnitzel(b)", and removing "(b)" then
                // gives "Schnitzel".
                if (mainName.contains("(") && mainName.contains(")")) {
                    for (String propertyIdentifier : canteenItem.getMainComponent().getProperties()) {
                        mainName = mainName.replace(propertyIdentifier + ",", "").replace("(" + propertyIdentifier + ")", "");
                    }
                }
                canteenItem.getMainComponent().setMainComponent(mainName);

                // add the menu to the right group
                CanteenGroup foundCanteenGroup = null;
                // The lookup is case-insensitive and linear over the day's groups; the first item
                // of a kind decides the spelling of the group's name.
                for (CanteenGroup canteenGroup : currentDayListOfMenus) {
                    if (canteenGroup.getGroupKind().toLowerCase().equals(canteenItem.getKind().toLowerCase())) {
                        foundCanteenGroup = canteenGroup;
                        break;
                    }
                }
                if (foundCanteenGroup == null) {
                    foundCanteenGroup = new CanteenGroup(canteenItem.getKind());
                    currentDayListOfMenus.add(foundCanteenGroup);
                }
                foundCanteenGroup.addCanteenItem(canteenItem);

            }

        }
        // Properties are merged into the lookup shared by all canteens rather than kept per
        // canteen.
        for (Property property : propertyList) {
            String identifier = property.getIdentifier();
            propertyLookup.put(
                    identifier,
                    property);
        }


        // The week replaces the canteen's slot only at this point, after the whole document parsed
        // without error, so an exception earlier leaves the previous menus in place.
        this.canteensMenus.set(LIST_OF_CANTEEN_URLS.indexOf(canteenURL),weekListOfCanteenGroups);
        System.out.println(LOGTAG+Integer.toString(canteensMenus.size()).concat(" <- size; url ->").concat(canteenURL).concat("  index: ").concat(Integer.toString(LIST_OF_CANTEEN_URLS.indexOf(canteenURL))));
    }

    /**
     * Consumes the current element including all of its descendants and stops on its matching end
     * tag. The depth counter starts at 1 for the current start tag; for <a><b/></a> it goes to 2
     * at <b>, 1 at </b> and 0 at </a>. The parser must be on a start tag, otherwise
     * IllegalStateException is thrown.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Tells which canteens already have content.
     * @return One flag per canteen, true if its menus were parsed.
     */
    public ArrayList<Boolean> isFinished() {return  contentAvailable;}

    /**
     * Downloads the canteen's feed, read and decoded as every other download of the backend.
     */
    private String readFromUrl(String canteenURL) throws Exception {
        // A malformed address makes the URL constructor throw MalformedURLException, which the
        // constructor's passes catch separately.
        return Utility.readFromUrl(new URL(canteenURL));
    }

    /**
     * Provides a list of all menus for a desired day of a requested canteen.
     *
     * @param canteenID Index of the canteen.
     * @param whichDayToParse Desired day (Monday = 0, Tuesday = 1, ...).
     * @return The menu groups of that day.
     */
    public ArrayList<CanteenGroup> getWeekDayMenus(int canteenID, int whichDayToParse) {
        // Logs the requested canteen and day together with the number of canteens, before the
        // lookup is made.
        System.out.println(LOGTAG+Integer.toString(canteenID).concat(" <- index; size ->").concat(Integer.toString(canteensMenus.size())).concat(" day: ").concat(Integer.toString(whichDayToParse)));
        // A parsed week normally has five days because of the four-day padding, so any other size
        // is logged as a parsing problem without stopping the lookup.
        if (canteensMenus.get(canteenID).size()!=5) System.out.println(LOGTAG+"Something went wrong while parsing! canteenID ".concat(Integer.toString(canteenID)).concat(" size: ").concat(Integer.toString(canteensMenus.get(canteenID).size())));
        ArrayList<ArrayList<CanteenGroup>> currentCanteen = canteensMenus.get(canteenID);
        try {
            // If the day index is out of range, the previous day is returned instead; for a week
            // of five days, day 5 yields index 4. If that index is out of range too, the
            // IndexOutOfBoundsException propagates to the caller.
            return currentCanteen.get(whichDayToParse);
        }catch (IndexOutOfBoundsException e){
            return currentCanteen.get(whichDayToParse-1);
        }
    }

    /**
     * Adds in strings comming from the price element the euro-symbol '€'
     * @param price price as string as given in the xml
     * @return priceText with euro sign
     */
    private String addEuro(String price){
        // An empty price stays empty, a price that already contains the sign is returned
        // unchanged, and anything else gets " €" appended, so "2,50" becomes "2,50 €".
        if (price.isEmpty()) return "";
        else if (price.contains("€")) return price;
        return price+" €";
    }
    /**
     * Thrown by parseCanteenXml when the database holds no copy for a canteen or only a copy from
     * another week. It is an inner class, so each instance is bound to a parser object.
     */
    public class NoFileToReadFromException extends Exception{
        NoFileToReadFromException(String message){super(message);}
    }
}
