/*
 * Renders a baseball scorecard as a PDF through the iText (com.lowagie) API, and can open the
 * saved file in a PDF viewer. createScorecard or createScorecardBothTeams first sizes the page
 * from the innings and batting-order counts. startScorecard then opens the document and wraps it
 * in a ScorecardContext, which every drawing helper reaches through the shared context field.
 * drawScorecard lays out one team's grid: inning columns from calculateInnings, player entries
 * merged from the lineup records, a field diagram per cell, the boxes from drawScorecardBoxes,
 * per-inning totals and shading of empty cells. A last page shows pitcher stats with
 * pitch-location plots, and finishScorecard closes the document. The box-filled grid, per-inning
 * counters and inning labels are instance state that is reset or appended at fixed points, so the
 * call order matters.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Measures are in PDF points with y increasing upward, so row positions are found by subtracting
 * from PAGE_TOP().
 */
public class Scorecard {
    /**
     * PDF user space uses 72 points per inch, so every layout value here is in points;
     * QUARTER_INCH is 18 and EIGHTH_INCH is 9.
     */
    public static final double ONE_INCH = 72;
    public static final double HALF_INCH = ONE_INCH / 2;
    public static final double QUARTER_INCH = ONE_INCH / 4;
    public static final double EIGHTH_INCH = ONE_INCH / 8;
    /**
     * Evaluates to 9 / 4 = 2.25 points; the field diagram and the player-name offsets are built on
     * this value.
     */
    public static final double SIXTEENTH_INCH = EIGHTH_INCH / 4;

    /**
     * 2.25 points, used to raise the field diagram's middle line.
     */
    public static final double T32_INCH = ONE_INCH / 32;


    public final double PAGE_WIDTH() {
        return _pageWidth;
    }

    public final double PAGE_HEIGHT() {
        return _pageHeight;
    }

    /**
     * Leaves the margin plus a half inch above the grid for the heading line, which drawScorecard
     * writes at PAGE_TOP() + 10; on a 792-point page this is 792 - 18 - 36 = 738.
     */
    public final double PAGE_TOP() {
        return (PAGE_HEIGHT() - MARGIN() - HALF_INCH);
    }

    public final double PAGE_BOTTOM() {
        return (MARGIN());
    }

    public final double PAGE_RIGHT() {
        return (PAGE_WIDTH() - MARGIN());
    }

    public final double PAGE_LEFT() {
        return MARGIN();
    }

    /**
     * Both view sizes count the edge points inclusively, hence the + 1.0.
     */
    public final double VIEW_WIDTH() {
        return (PAGE_RIGHT() - PAGE_LEFT() + 1.0);
    }

    public final double VIEW_HEIGHT() {
        return (PAGE_TOP() - PAGE_BOTTOM() + 1.0);
    }

    public final double INNING_WIDTH() {
        return _inningWidth;
    }

    /**
     * Row height for one batting slot, 54 points, taken from the field named _inningHeight.
     */
    public final double PLAYER_HEIGHT() {
        return _inningHeight;
    }


    /**
     * 18 points on every side, static so it is the same for every page size.
     */
    public static final double MARGIN() {
        return ONE_INCH / 4.0;
    }


    /**
     * These two bounds size the box-filled grid and the per-inning counter arrays built in init();
     * indexes past them are dropped by setBoxFilled and read as 0 by getBoxFilled.
     */
    public static final int MAX_PLAYERS = 30; // Maximum players we can deal with
    public static final int MAX_INNINGS = 40; // Maximum innings.

    /**
     * Letter size in points; both create methods reset these to the same values before computing
     * the real page size.
     */
    private double _default_page_width = 612.0;  // Assume 8.5 x 11
    private double _default_page_height = 792.0;
    /**
     * Stay 0 until createScorecard or createScorecardBothTeams computes them, and startScorecard
     * reads them to choose the PDF page size, so the page must be sized before the document is
     * started.
     */
    private double _pageWidth = 0;  // Set when a scorecard is created
    private double _pageHeight = 0;
    /**
     * Width of one inning column; nine columns plus the 180-point left block reach 576 points,
     * which fits inside a 612-point page.
     */
    private double _inningWidth = 44.0;
    private double _inningHeight = ONE_INCH * 0.75;

    public final double DEFAULT_PAGE_WIDTH() {
        return _default_page_width;
    }

    public final double DEFAULT_PAGE_HEIGHT() {
        return _default_page_height;
    }

    private static final boolean FIRST_NAMES_ONLY = false;

    /**
     * Created by startScorecard and used by every drawing method; it is null when the PDF could
     * not be opened, and the create methods return early in that case.
     */
    protected ScorecardContext context;
    /**
     * When true, addBranding draws nothing and drawScorecard uses higher alpha for the watermark
     * numbers and the empty-cell shading.
     */
    private boolean _isScreen = false;

    private final boolean IS_SCREEN() {
        return _isScreen;
    }

    private Activity activity;

    /**
     * Without an Activity, startScorecard logs failures but shows no toast.
     */
    public Scorecard() {
        init();
    }

    public Scorecard(Activity a) {
        activity = a;
        init();
    }

    /**
     * Builds a MAX_INNINGS by MAX_PLAYERS grid of zeros plus the four per-inning counter arrays,
     * sets the minimum display to nine innings and starts an empty label list; both constructors
     * call it, and calling it again discards the labels and counters.
     */
    public void init() {
        m_boxFilled = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < MAX_INNINGS; i++) {
            ArrayList<Integer> ii = new ArrayList<Integer>();
            for (int j = 0; j < MAX_PLAYERS; j++) {
                ii.add(new Integer(0));
            }
            m_boxFilled.add(ii);
        }
        m_runsInning = new int[MAX_INNINGS];
        m_hitsInning = new int[MAX_INNINGS];
        m_strikeoutsInning = new int[MAX_INNINGS];
        m_walksInning = new int[MAX_INNINGS];
        _minInnings = 9;
        _inningLabels = new ArrayList<String>();
    }

    /**
     * Static, so the value is shared by every Scorecard; drawScorecard reads it to decide whether
     * the older position fix-up rules apply (values below 2).
     */
    private static int version = 0;

    public static int getVersion() {
        return version;
    }

    public static void setVersion(int v) {
        version = v;
    }

    /**
     * Compile-time switch for the debug logging of each player record in drawScorecard.
     */
    private static boolean SHOW_SCORECARD_PLAYERS = false; // Log what players we are calling draw on.

    /**
     * Returns the highest batting position in the list, not the number of players; an empty list
     * gives 0, which leaves the grid with no player rows.
     */
    private int getMaxBattingPosition(ArrayList<ScorecardPlayer> players) {
        int maxBattingPosition = 0;
        for (int i = 0; i < players.size(); i++) {
            ScorecardPlayer p = players.get(i);
            if (p.getBattingPosition() > maxBattingPosition)
                maxBattingPosition = p.getBattingPosition();
        }
        return (maxBattingPosition);
    }


    /**
     * Indexed first by inning column and then by batting slot; drawScorecard zeros it and, after
     * the boxes are drawn, shades every cell whose value is 0 or less.
     */
    private ArrayList<ArrayList<Integer>> m_boxFilled;

    /**
     * Indexes outside the 40 by 30 grid raise an exception that is logged and otherwise ignored.
     */
    public void setBoxFilled(int inning, int playerNum, int val) {
        try {
            m_boxFilled.get(inning).set(playerNum, new Integer(val));
        } catch (Exception e) {
            Log.e("Scorecard", "Exception calling setBoxFilled(): " + e.getMessage());
        }
    }

    /**
     * Any out-of-range index reads as 0, so cells beyond the grid are treated as empty and get
     * shaded.
     */
    public int getBoxFilled(int inning, int playerNum) {
        try {
            return m_boxFilled.get(inning).get(playerNum).intValue();
        } catch (Exception e) {
            return (0);
        }
    }

    /**
     * Indexed by inning number, not column, so one slot covers an inning even when it spans
     * several columns; drawScorecard zeros them before drawing and reads them into the R / H and K
     * / BB rows after the boxes are drawn, so counts added during box drawing appear in the
     * totals.
     */
    public int[] m_runsInning;
    public int[] m_hitsInning;
    public int[] m_strikeoutsInning;
    public int[] m_walksInning;


    /**
     * Looks up the existing file without deleting it (createPath false) and hands it to a PDF
     * viewer through a content URI.
     */
    public void viewScorecard(final Context context, final String destination) {
        File file = getScorecardFile(destination, false);
        if (file.exists()) {
            // FileProvider only serves files under paths configured for this authority, and the
            // authority string must match the provider declared for the app.
            Uri uriToFile = FileProvider.getUriForFile(
                    context, "com.cybero.iscore.provider", file);

            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setDataAndType(uriToFile, "application/pdf");
            // NEW_TASK is required when the context is not an Activity, and the read-permission
            // grant lets the viewer open the content URI.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                Toast.makeText(context, "Opening Scorecard...", Toast.LENGTH_LONG).show();
                context.startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No Application Available to View Scorecard PDF!\n\nYou should download a PDF viewer from the Android Marketplace!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "File does not exist: " + file.getPath(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Draws the faint field diagram for one cell from its corners in points, with top above
     * bottom. For a 44-point cell r = (44 - 9) / 2 - 1 = 16.5, so the plate lines run from left +
     * 2.25 to left + 33, meet at left + 18.75, and the outfield arc has radius 15.5.
     */
    void drawFieldBox(double left, double top, double right, double bottom) {
        context.setStrokeColor(0.5, 0.5, 0.5, 0.25);
        double r = ((right - left) - EIGHTH_INCH) / 2.0 - 1.0;

        double homePlateXLeft = left + SIXTEENTH_INCH;
        double homePlateXRight = left + (r * 2.0);

        // The low point of the V sits 13.25 points above the cell bottom (9 + 2.25 + 2).
        double homePlateYBottom = bottom + EIGHTH_INCH + SIXTEENTH_INCH + 2.0;
        // Vertical middle of the cell raised by 2.25 points; the base lines, the dashed inner
        // lines and the arc all hang from this level.
        double homePlateYMiddle = bottom + ((top - bottom) / 2.0) + T32_INCH;

        double homePlateXCenter = homePlateXLeft + r;

        // Thin dashed lines come first, each rising from 5 points below the middle near one end to
        // 5 points above it at the centre, before the style switches to solid half-point lines.
        context.setLineDashed();
        context.setLineWidth(0.25);
        context.drawLine(homePlateXLeft + 6, homePlateYMiddle - 5, homePlateXCenter, homePlateYMiddle + 5);
        context.drawLine(homePlateXRight - 5, homePlateYMiddle - 5, homePlateXCenter, homePlateYMiddle + 5);

        context.setLineWidth(0.5);
        context.drawLine(homePlateXLeft, homePlateYMiddle, homePlateXCenter, homePlateYBottom);
        context.drawLine(homePlateXCenter, homePlateYBottom, homePlateXRight, homePlateYMiddle);

        // A 0 to 180 degree arc centred one point left of the plate centre closes the diagram
        // above the middle line; strokePath paints the path built so far.
        context.addArc(homePlateXCenter - 1.0, homePlateYMiddle, r - 1.0, 0.0, 180.0);
        context.strokePath();

        context.setLineWidth(1.0);
        context.setLineSolid();

        // Stepped lines in the lower right corner form small 7-point cells, one row high from
        // right - 21 and two rows high from right - 14 to the right edge.
        context.drawLine(right - 21.0, bottom + 7.0, right, bottom + 7.0);
        context.drawLine(right - 14.0, bottom + 14.0, right, bottom + 14.0);

        context.drawLine(right - 21.0, bottom + 7.0, right - 21.0, bottom);
        context.drawLine(right - 14.0, bottom + 14.0, right - 14.0, bottom);

        context.drawLine(right - 7.0, bottom + 14.0, right - 7.0, bottom);

        // Leaves the stroke opaque black for whatever draws next.
        context.setStrokeColor(0.0, 0.0, 0.0, 1.0);
    }


    /**
     * Lowest number of innings the grid shows; calculateInnings pads the labels up to it, and the
     * create methods size the page for at least this many columns.
     */
    private int _minInnings;

    public void setMinInningsToDisplay(int i) {
        _minInnings = i;
    }

    public int getMinInningsToDisplay() {
        return (_minInnings);
    }


    /**
     * Text for each inning column, appended by calculateInnings and never trimmed by it;
     * drawScorecard reads only the first innings entries, so the labels that count are those from
     * the first calculateInnings call since the list was last replaced.
     */
    private ArrayList<String> _inningLabels;


    /**
     * Counts grid columns for a box list in inning order and appends one label per column. Each
     * inning gets one column plus one per full pass through the order beyond the first, (boxCount
     * - 1) / maxBattingPosition. With 9 batters, 12 boxes in inning 1 and 3 in inning 2 give (12 -
     * 1) / 9 = 1 extra column; padding to 9 then gives labels 1,1,2,3,...,9 and a result of 10.
     */
    public int calculateInnings(ArrayList<ScorecardBox> boxes, int maxBattingPosition) {
        int inningsCount;

        inningsCount = 0;


        int currentInning = 1;
        int boxCount = 0;
        int numberOfInningsPerInning = 0;

        for (int i = 0; i < boxes.size(); i++) {
            ScorecardBox b = boxes.get(i);
            // A change of inning closes the previous one, so the boxes must be grouped by inning
            // or an inning would be counted twice.
            if (b.getInning() != currentInning) {
                _inningLabels.add("" + currentInning);

                // Subtracting one lets exactly maxBattingPosition boxes fit in one column: 9 boxes
                // give 8 / 9 = 0 extras, while 10 boxes give 1.
                if (maxBattingPosition > 0)
                    boxCount--;
                // A zero batting order would divide by zero, so no extra columns are added in that
                // case.
                numberOfInningsPerInning = (maxBattingPosition > 0 ? boxCount / maxBattingPosition : 0);

                for (int j = 0; j < numberOfInningsPerInning; j++)
                    _inningLabels.add("" + currentInning);

                inningsCount++; // This is for the first "real" inning.
                inningsCount += numberOfInningsPerInning; // This is for the extra innings.
                currentInning = b.getInning();
                boxCount = 0;
            }
            boxCount++;
        }


        // Closes the last inning seen; an empty box list still yields one column labelled 1, since
        // boxCount - 1 = -1 and -1 / 9 truncates to 0 in Java.
        inningsCount++; // Increment because either we rolled to a new inning but didn't put any
        // boxes in for that one yet, or we hit the last player.

        _inningLabels.add("" + currentInning);

        if (maxBattingPosition > 0)
            boxCount--;
        numberOfInningsPerInning = (maxBattingPosition != 0 ? boxCount / maxBattingPosition : 0);
        for (int j = 0; j < numberOfInningsPerInning; j++)
            _inningLabels.add("" + currentInning);

        inningsCount += numberOfInningsPerInning; // This is for the extra innings.

        // Pads with single-column innings up to the minimum; an inning number already at or past
        // the minimum adds nothing.
        while (currentInning < getMinInningsToDisplay()) {
            inningsCount++;
            currentInning++;
            _inningLabels.add("" + currentInning);
        }

        return inningsCount;
    }


    /**
     * The year part is computed once, when the class is loaded, from Date.getYear(), which counts
     * from 1900.
     */
    public static final String BRANDING = "Scoring by iScore Baseball - (c) 2009-" +
            (1900 + (new Date()).getYear()) + ", Example Scorekeeping LLC " +
            "http://scorekeeping.example";

    /**
     * Prints the credit line in 6-point black at 18, 18, the lower-left margin corner of the
     * current page; save and restore keep its font and colours from leaking into later drawing.
     */
    private void addBranding() {
        if (IS_SCREEN()) {
            return;
        }

        context.saveState();
        context.setFontSize(6);
        context.setStrokeColor(0.0, 0.0, 0.0, 1.0);
        context.setFillColor(0.0, 0.0, 0.0, 1.0);
        context.showTextAtPoint(18,
                18,
                BRANDING,
                ScorecardContext.LEFT_JUSTIFIED);

        context.restoreState();
    }


    /**
     * Draws one team's grid on the current page. Counters are cleared, then columns and labels are
     * computed, the frame is drawn, and player records are fixed up and listed per batting slot.
     * The boxes are drawn before the totals row and the shading pass read the counters and the
     * filled grid. Player objects in the caller's list are changed in place when positions are
     * filled in.
     */
    public void drawScorecard(
            ArrayList<ScorecardPlayer> players,
            ArrayList<ScorecardBox> boxes,
            String subHeading) {

        // Clears what an earlier page left in the grid and counters, since the same instance draws
        // both teams.
        for (int i = 0; i < MAX_INNINGS; i++) {
            for (int j = 0; j < MAX_PLAYERS; j++) {
                setBoxFilled(i, j, 0);
            }

            m_runsInning[i] = 0;
            m_hitsInning[i] = 0;
            m_strikeoutsInning[i] = 0;
            m_walksInning[i] = 0;
        }


        context.setFontSize(9);

        // Bottom of the header row, 18 points under the page top; player rows start here and each
        // one extends PLAYER_HEIGHT() downward.
        double line1Height = PAGE_TOP() - QUARTER_INCH;
        int maxBattingPosition = getMaxBattingPosition(players);
        double playerHeight = PLAYER_HEIGHT();

        int innings = calculateInnings(boxes, maxBattingPosition);

        double inningHeaderY = (PAGE_TOP() - QUARTER_INCH) + SIXTEENTH_INCH + 4.0;
        // With 9 batters on a letter page this is 738 - 18 - 9 * 54 = 234.
        double gridBottomY = (PAGE_TOP() - QUARTER_INCH) - (maxBattingPosition * PLAYER_HEIGHT());

        // The large faint batting-order numbers are drawn first so later text and lines sit on top
        // of them, right-aligned at x = 141.75, just left of the position column.
        context.setFontSize(48);
        if (IS_SCREEN()) {
            context.setStrokeColor(0.75, 0.75, 0.75, 0.35);
            context.setFillColor(0.75, 0.75, 0.75, 0.35);
        } else {
            context.setStrokeColor(0.75, 0.75, 0.75, 0.25);
            context.setFillColor(0.75, 0.75, 0.75, 0.25);
        }
        for (int i = 0; i < maxBattingPosition; i++) {
            String s = "" + (i + 1);
            double 	y = (PAGE_TOP() - QUARTER_INCH) - (i * PLAYER_HEIGHT()) - PLAYER_HEIGHT() + 10;

            context.showTextAtPoint(153-11.25, y, s, ScorecardContext.RIGHT_JUSTIFIED );
        }

        context.setFillColor(0.0, 0.0, 0.0, 1.0);
        context.setStrokeColor(0.0, 0.0, 0.0, 0.75);

        // The fixed left block is 180 points: # column from 18 to 36, player column to 144,
        // position column 144 to 162, inning-entered column 162 to 180; inning columns follow at
        // INNING_WIDTH() each.
        double lastInningLineX = (180 + (innings * INNING_WIDTH()));
        context.drawRect(PAGE_LEFT(), PAGE_TOP(), lastInningLineX, gridBottomY);
        context.drawLine(PAGE_LEFT(), line1Height, lastInningLineX, line1Height);                // Bottom of the header row.
        context.drawLine( PAGE_LEFT() + QUARTER_INCH, PAGE_TOP(), PAGE_LEFT() + QUARTER_INCH, gridBottomY); // Batting Order # for players.

        context.drawLine( 144, PAGE_TOP(), 144, gridBottomY);
        context.drawLine( 162, PAGE_TOP(), 162, gridBottomY);

        //Draw the top of the grid.
        context.setFontSize(8);
        context.showTextAtPoint( PAGE_LEFT() + QUARTER_INCH / 2, inningHeaderY, "#", ScorecardContext.CENTERED );
        context.showTextAtPoint( PAGE_LEFT() + QUARTER_INCH + 5, inningHeaderY, "Player", 6 );
        context.showTextAtPoint(153, inningHeaderY, "Pos", ScorecardContext.CENTERED);
        context.showTextAtPoint(171, inningHeaderY, "Inn", ScorecardContext.CENTERED);

        context.setFontSize(9);

        // Draws innings + 1 vertical lines so the last column is closed, and extends them 22
        // points below the grid to frame the totals rows.
        for (int i = 0; i <= innings; i++) {
            double x = 180 + (i * INNING_WIDTH());
            double y = PAGE_TOP();
            double y2 = gridBottomY - 22;

            context.drawLine(x, y, x, y2);
            if (i < innings) {
                context.showTextAtPoint(x + (INNING_WIDTH() / 2), inningHeaderY, _inningLabels.get(i), ScorecardContext.CENTERED);
            }
        }

        context.setLineCap(PdfContentByte.LINE_CAP_ROUND);

        // Fix-up maps: each guid to the last position and batting number seen for that player, and
        // each position or batting number to the guid that last held it.
        HashMap<String, String> lastPosition = new HashMap<String, String>();
        HashMap<String, String> lastBattingNumber = new HashMap<String, String>();
        HashMap<String, String> reversePositionLookup = new HashMap<String, String>();
        HashMap<String, String> reverseBattingNumberLookup = new HashMap<String, String>();

        for (int i = 0; i < players.size(); i++) {
            ScorecardPlayer p = players.get(i);
            if (SHOW_SCORECARD_PLAYERS) Log.d("Scorecard", "ScorecardPlayer: " + p.toString());

            boolean updated = false;

            String lp = lastPosition.get(p.getGuid());
            String lb = lastBattingNumber.get(p.getGuid());

            // Position "-1" means the record has no position; it takes the player's last known one
            // or, if none was seen yet, the first real position of a later record for the same
            // player in the same inning.
            if (p.getPosition().equals("-1")) {
                if (lp == null)
                    for (int j = i; j < players.size(); j++) {
                        ScorecardPlayer rpp = players.get(j);
                        if (p.getGuid().equals(rpp.getGuid()) && (p.getInning() == rpp.getInning()) && (!rpp.getPosition().equals("-1"))) {
                            lp = rpp.getPosition();
                            break;
                        }
                    }
                if (lp != null) {
                    updated = true;
                    p.setPosition(lp);
                }
            } else {
                // A player taking a position marks the previous holder's last position as "0", so
                // a later "-1" record for the displaced player shows no position. Example: A at 6,
                // then B at 6, sets A's last position to "0".
                String lpg = reversePositionLookup.get(p.getPosition());
                if (lpg != null)
                    lastPosition.put(lpg, "0");
            }


            // A missing batting position (-1) reuses the player's last one; otherwise the previous
            // holder of this number gets "0".
            if (p.getBattingPosition() == -1 && lb != null) {
                updated = true;
                p.setBattingPosition(Integer.parseInt(lb));
            } else {
                String lbg = reverseBattingNumberLookup.get("" + p.getBattingPosition());
                if (lbg != null)
                    lastBattingNumber.put(lbg, "0");
            }

            if (SHOW_SCORECARD_PLAYERS)
                if (updated) Log.d("Scorecard", "*** UPDATED: " + p.toString());

            // Records what this entry holds after any fill-in, so later records see it.
            if (p.getPosition() != null) {
                lastPosition.put(p.getGuid(), p.getPosition());
                reversePositionLookup.put(p.getPosition(), p.getGuid());
            }

            if (p.getBattingPosition() != -1) {
                String s = "" + p.getBattingPosition();
                lastBattingNumber.put(p.getGuid(), s);
                reverseBattingNumberLookup.put(s, p.getGuid());
            }
        }


        // Below version 2, an empty or "0" position is replaced by a later record of the same
        // name, and position-0 entries are listed only for a name not already listed.
        boolean forceUseLastFieldingPosition = (getVersion() < 2);


        // One pass per batting slot: gathers the name and position changes for that slot into pp,
        // prints them, then draws the slot's field boxes and lines.
        for (int i = 0; i < maxBattingPosition; i++) {

            double 	y = (PAGE_TOP() - QUARTER_INCH) - (i * PLAYER_HEIGHT());
            ScorecardPlayer p;
            ArrayList<ScorecardPlayer> pp = new ArrayList<ScorecardPlayer>();

            boolean firstIter = true;

            String thisPlayerName = null;
            String thisPlayerPosition = null;
            int thisPlayerJerseyNumber = 0;
            int thisPlayerInning = 1;

            // Runs one step past the end with p null, so the last pending entry is flushed into
            // pp.
            for (int j = 0; j <= players.size(); j++) {
                if (j < players.size()) {
                    p = players.get(j);
                    // Batting positions are 1-based, so slot i shows batting position i + 1.
                    if (p.getBattingPosition() != i + 1) continue;
                    if (firstIter) {
                        thisPlayerPosition = p.getPosition();
                        thisPlayerName = p.getPlayerName();
                        thisPlayerInning = p.getInning();
                        thisPlayerJerseyNumber = p.getJersey();
                        firstIter = false;
                    }

                    // Consecutive records with the same name and position merge into one entry,
                    // and the jersey follows the latest merged record.
                    boolean p_sameAsThisPlayer = p.getPlayerName().equals(thisPlayerName);

                    if (forceUseLastFieldingPosition && p_sameAsThisPlayer &&
                            (thisPlayerPosition == null || thisPlayerPosition.equals("0"))) { // fix up positions that changed mid-game.
                        thisPlayerPosition = p.getPosition();
                    }

                    if (!thisPlayerPosition.equals(p.getPosition()))
                        p_sameAsThisPlayer = false;

                    if (p_sameAsThisPlayer && (thisPlayerJerseyNumber != p.getJersey()))
                        thisPlayerJerseyNumber = p.getJersey();

                    if (p_sameAsThisPlayer) continue;     // Scan until player at top of player or position list changes.
                } else {
                    p = null;
                }


                // Flushes the pending entry when the name or position changed, or at the end, then
                // starts a new pending entry from p.
                if (thisPlayerPosition != null) {
                    boolean addCB = !thisPlayerPosition.equals("0");

                    if (thisPlayerPosition.equals("0")) {
                        // Only list a position-0 entry if this player isn't listed yet.
                        boolean pos0replacedByAnother = false;
                        for (int k = 0; k < pp.size(); k++) {
                            if (thisPlayerName.equals(pp.get(k).getPlayerName()))
                                pos0replacedByAnother = true;
                        }
                        if (!pos0replacedByAnother)
                            addCB = true;
                    }

                    if (addCB || !forceUseLastFieldingPosition) {
                        ScorecardPlayer s = new ScorecardPlayer(
                                thisPlayerName,
                                i,
                                thisPlayerJerseyNumber,
                                thisPlayerPosition,
                                thisPlayerInning
                        );
                        pp.add(s);
                    }

                    if (j < players.size()) {
                        thisPlayerName = p.getPlayerName();
                        thisPlayerPosition = p.getPosition();
                        thisPlayerJerseyNumber = p.getJersey();
                        thisPlayerInning = p.getInning();
                    }

                }
            }


            // A slot with no records gets no names, field boxes or row line; only the outline and
            // the shading cover it.
            if (thisPlayerName == null && thisPlayerPosition == null) continue;

            // Fallback entry, dated inning 1, so the slot still shows the pending name.
            if (pp.size() < 1) {
                ScorecardPlayer s = new ScorecardPlayer(
                        thisPlayerName,
                        i,
                        thisPlayerJerseyNumber,
                        thisPlayerPosition,
                        1
                );
                pp.add(s);
            }

            // Up to three entries use 9-point text 18 points apart. More entries shrink the font
            // by one point per extra entry and split the row evenly: 5 entries give 7-point text
            // and 54 / 5 = 10.8 points each.
            int smallFont = 9;
            double yInc = QUARTER_INCH;
            double rowY = y - QUARTER_INCH + 6;

            if (pp.size() > 3) {
                smallFont -= pp.size() - 3;
                yInc = playerHeight / pp.size();
                rowY = y - yInc + 3;
            }

            String lastName = "";

            context.setFontSize(smallFont);


            for (int j = 0; j < pp.size(); j++) {
                ScorecardPlayer s = pp.get(j);

                // Positions below 1 print as "-" and 11 prints as "DH"; the text must parse as an
                // integer.
                String z = s.getPosition();
                int zz = Integer.parseInt(z);
                if (zz < 1)
                    z = "-";
                if (zz == 11)
                    z = "DH";

                context.showTextAtPoint(153, rowY, z, ScorecardContext.CENTERED);
                z = "" + s.getInning();
                context.showTextAtPoint(171, rowY, z, ScorecardContext.CENTERED);

                String ThisName = s.getPlayerName();

                // A name repeated in consecutive entries prints ditto marks in the number and name
                // columns instead of the name.
                if (!ThisName.equals(lastName)) {
                    if (s.getJersey() > 0) {
                        z = Baseball.jerseyNumberToString(s.getJersey());
                        context.showTextAtPoint(PAGE_LEFT() + QUARTER_INCH / 2, rowY, z, ScorecardContext.CENTERED);
                    }
                    context.showTextAtPoint(PAGE_LEFT() + QUARTER_INCH + SIXTEENTH_INCH + 2, rowY, ThisName, ScorecardContext.LEFT_JUSTIFIED);
                } else {
                    context.showTextAtPoint(PAGE_LEFT() + QUARTER_INCH / 2, rowY, "\"", ScorecardContext.CENTERED);
                    context.showTextAtPoint(PAGE_LEFT() + QUARTER_INCH + SIXTEENTH_INCH + 2, rowY, "       \"", ScorecardContext.LEFT_JUSTIFIED);
                }
                rowY -= yInc;
                lastName = ThisName;
            }

            pp.clear();
            context.setFontSize(9);


            // One field diagram per inning column for this row.
            for (int j = 0; j < innings; j++) {
                double leftX = 180 + (j * INNING_WIDTH());
                drawFieldBox(leftX, y, leftX + INNING_WIDTH(), y - PLAYER_HEIGHT());
            }

            context.setStrokeColor(0.0, 0.0, 0.0, 0.75);
            double rowBottomY = y - PLAYER_HEIGHT();
            context.drawLine(PAGE_LEFT(), rowBottomY, lastInningLineX, rowBottomY);
            context.setStrokeColor(0.85, 0.85, 0.85, 0.85);

            // Dashed separators under each entry, in the left block only, stepping by yInc; the +
            // 1 keeps the last one off the row line, so 18-point steps draw two lines in a
            // 54-point row.
            context.setLineDashed();
            while (y > (rowBottomY + yInc + 1)) {
                y -= yInc;
                context.drawLine(PAGE_LEFT(), y, 180, y);
            }
            context.setLineSolid();
        }

        drawScorecardBoxes(players, boxes, maxBattingPosition);


        double stats_y = gridBottomY - 8;
        double so_walks_y = stats_y - 11;

        // Two 11-point totals rows under the grid, running from the position column to the last
        // inning line.
        context.drawRect(144, gridBottomY, lastInningLineX, gridBottomY - 22);
        context.drawLine(144, gridBottomY - 11, lastInningLineX, gridBottomY - 11);
        context.showTextAtPoint(162, stats_y, "R / H", ScorecardContext.CENTERED);
        context.showTextAtPoint(162, gridBottomY - 19, "K / BB", ScorecardContext.CENTERED);

        int totalRuns = 0;
        int totalHits = 0;
        String oldStringInning = "0";

        // Only the first column of each inning label prints totals, because a repeated label is an
        // extra column for the same inning; labels 1,1,2 print in columns 0 and 2.
        for (int i = 0; i < innings; i++) {

            String stringInning = _inningLabels.get(i);
            if (stringInning.equals(oldStringInning))
                continue;
            oldStringInning = stringInning;

            // The label is an inning number and indexes the counters directly, so it must stay
            // below MAX_INNINGS.
            int inning = Integer.parseInt(stringInning);
            String s1 = m_runsInning[inning] + " / " + m_hitsInning[inning];
            String s2 = m_strikeoutsInning[inning] + " / " + m_walksInning[inning];
            totalRuns += m_runsInning[inning];
            totalHits += m_hitsInning[inning];

            context.showTextAtPoint(180 + (i * INNING_WIDTH()) + (INNING_WIDTH() / 2), stats_y, s1, ScorecardContext.CENTERED);
            context.showTextAtPoint(180 + (i * INNING_WIDTH()) + (INNING_WIDTH() / 2), so_walks_y, s2, ScorecardContext.CENTERED);
        }

        context.setFontSize(9);

        // The heading sits 10 points above the grid at x = 18.
        context.showTextAtPoint(QUARTER_INCH, PAGE_TOP() + 10, subHeading, ScorecardContext.LEFT_JUSTIFIED);

        String gameInfo = "Runs: " + totalRuns + ", Hits: " + totalHits;
        // The run and hit totals end 2 points left of the ninth inning line even when more columns
        // exist: 180 + 9 * 44 - 2 = 574.
        int totalInnings = innings;
        if (innings > 9)
            totalInnings = 9;

        double x = 180 + (totalInnings * INNING_WIDTH()) - 2;
        context.showTextAtPoint(x, PAGE_TOP() + 10, gameInfo, ScorecardContext.RIGHT_JUSTIFIED);

        // Screen output uses 0.45 alpha for the empty-cell shading; print uses 0.35.
        if (IS_SCREEN()) {
            context.setStrokeColor(0.75, 0.75, 0.75, 0.45);
            context.setFillColor(0.75, 0.75, 0.75, 0.45);
        } else {
            context.setStrokeColor(0.75, 0.75, 0.75, 0.35);
            context.setFillColor(0.75, 0.75, 0.75, 0.35);
        }

        // Shade the boxes that have no play recorded.
        for (int inning = 0; inning < innings; inning++) {
            for (int battingOrder = 0; battingOrder < maxBattingPosition; battingOrder++) {
                // Cells are addressed by column index, not inning number, and an unset or
                // out-of-range cell reads 0 and is shaded.
                if (getBoxFilled(inning, battingOrder) <= 0) {
                    double y2 = ((PAGE_TOP() - QUARTER_INCH) - (battingOrder * PLAYER_HEIGHT()) - PLAYER_HEIGHT());
                    double	x2 = (inning * INNING_WIDTH() + 180);

                    context.drawFillRect(x2, y2, INNING_WIDTH(), PLAYER_HEIGHT());
                }
            }
        }

        addBranding();
    }


    /**
     * Draws every box in list order and passes each one a running count of batting-order wraps.
     * Within an inning the count rises on box maxBattingPosition + 1, 2 * maxBattingPosition + 1
     * and so on, and it is never reset between innings: with 9 batters, box 10 of inning 1 sets it
     * to 1 for that box and every later one.
     */
    private void drawScorecardBoxes(
            ArrayList<ScorecardPlayer> players,
            ArrayList<ScorecardBox> boxes,
            int maxBattingPosition
    ) {
        int thisInning = 0;
        int battingOrderNumb = 0;
        int battingCount = 0;

        for (int i = 0; i < boxes.size(); i++) {

            ScorecardBox b = boxes.get(i);

            if (b.getInning() != thisInning) {
                thisInning = b.getInning();
                battingOrderNumb = 0;
            }
            battingOrderNumb++;
            boolean isColorBox = false;
            if (maxBattingPosition > 0 && battingOrderNumb > 1 && ((battingOrderNumb - 1) % maxBattingPosition) == 0)
                isColorBox = true;
            if (isColorBox) battingCount++;

            b.draw(context, battingCount);
        }
    }


    /**
     * Linear search of the lineup by player guid; returns null when the guid is absent.
     */
    private PlayerGameRecord findPlayerGameRecordForPlayerGuid(String playerGuid, ArrayList<PlayerGameRecord> lineup) {
        for (int j = 0; j < lineup.size(); j++) {
            PlayerGameRecord pgr = lineup.get(j);
            if (playerGuid.equals(pgr.playerGuid)) {
                return (pgr);
            }
        }
        return (null);
    }


    /**
     * Draws a pitch-location box with its lower-left corner at x, y, a shaded middle three fifths
     * as the zone, and one 3-point dot per recorded pitch; a null list draws nothing.
     */
    private void drawPitches(ArrayList<UpdateRecord> pitchLocations, double x, double y, double width, double height) {
        if (pitchLocations == null) return;

        double quarterChunkWidth = (width) / 5;
        double quarterChunkHeight = (height) / 5;

        context.saveState();

        context.setShadow(2.0, -1.0, 1);
        context.setStrokeColor(0.0, 0.0, 1.0, 1.0);
        context.setFillColor(0.0, 0.0, 1.0, 0.1);
        context.drawFillRect(x, y, width, height);

        context.setStrokeColor(0.0, 0.0, 1.0, 1.0);
        context.setFillColor(1.0, 0.0, 0.0, 0.25);
        context.drawFillRect(x + quarterChunkWidth, y + quarterChunkHeight, quarterChunkWidth * 3, quarterChunkHeight * 3);

        context.setStrokeColor(0.0, 0.0, 1.0, 1.0);
        context.setFillColor(1.0, 1.0, 1.0, 1.0);
        context.setShadow(3.0, -2.0, 2);
        context.setStrokeColor(0.0, 0.0, 1.0, 1.0);

        for (int i = 0; i < pitchLocations.size(); i++) {
            UpdateRecord u = pitchLocations.get(i);

            int pitchLocationX = u.getPitchX();
            int pitchLocationY = u.getPitchY();
            int pitchType = u.getPitchType();

            // Scale the pitch location into the strike zone box.
            double xx = x + (width / 2) + pitchLocationX * (width / 2) / 100;
            // X values of plus or minus 100 and Y values of plus or minus 125 reach the box edges,
            // with Y inverted. For a 108 by 135 box, X 50 lands 81 points right of x and Y 125
            // lands on the bottom edge.
            double yy = y + (height / 2) - pitchLocationY * (height / 2) / 125;

            // Types 1 to 7 and 99 each get their own fill colour; any other type uses the type 1
            // colour.
            if (pitchType == 1) context.setFillColor(0.949, 0.948, 0.894, 1.0);
            else if (pitchType == 2) context.setFillColor(0.294, 0.219, 0.811, 1.0);
            else if (pitchType == 3) context.setFillColor(0.105, 0.725, 0.517, 1.0);
            else if (pitchType == 4) context.setFillColor(0.768, 0.247, 0.09, 1.0);
            else if (pitchType == 5) context.setFillColor(0.701, 0.631, 0.082, 1.0);
            else if (pitchType == 6) context.setFillColor(0.776, 0.631, 0.584, 1.0);
            else if (pitchType == 7) context.setFillColor(0.639, 0.188, 0.615, 1.0);
            else if (pitchType == 99) context.setFillColor(0.376, 0.235, 0.105, 1.0);
            else
                context.setFillColor(0.949, 0.948, 0.894, 1.0);

            int circleRadius = 3;
            context.fillCircle(xx, yy, circleRadius);
        }

        context.restoreState();
    }

    /**
     * The label ends at x and the value starts 4 points to its right.
     */
    private void drawRightAlignedTextValue(String s, double x, double y, int value) {
        context.showTextAtPoint(x, y, s, ScorecardContext.RIGHT_JUSTIFIED);
        context.showTextAtPoint(x + 4, y, "" + value, ScorecardContext.LEFT_JUSTIFIED);
    }

    /**
     * Lays pitcher panels left to right from x = 36, each 180 points wide: a 72-point stats area
     * and a 108 by 135 pitch box. Returns the height used, the top row plus 189 points per wrapped
     * row. On a 612-point page the fourth panel wraps since 576 + 180 > 612, so four pitchers
     * return 189 + 135 = 324.
     */
    private double drawPitchersForTeam(ArrayList<PlayerStats> pitchers, double yStart, ArrayList<PlayerGameRecord> lineup,
                                       GameRecord gameRecord) {
        double strikeZoneBoxWidth = 1.5 * ONE_INCH;
        double strikeZoneBoxHeight = 1.875 * ONE_INCH;
        double pitcherColumnWidth = strikeZoneBoxWidth + ONE_INCH;

        double x = HALF_INCH;
        double y = yStart;


        for (int i = 0; i < pitchers.size(); i++) {
            // The check runs before a panel is drawn, so a new row starts only when another
            // pitcher remains.
            if (x + ONE_INCH + strikeZoneBoxWidth > PAGE_WIDTH()) {
                y -= (strikeZoneBoxHeight + 0.75 * ONE_INCH);
                x = HALF_INCH;
            }


            PlayerStats s = pitchers.get(i);
            String player_guid = s.getVal("player_guid");

            // The pitch lookup uses the lineup record's guid when the stats guid matches a lineup
            // entry, otherwise the stats guid itself.
            PlayerGameRecord pgr = findPlayerGameRecordForPlayerGuid(player_guid, lineup);
            if (pgr != null) player_guid = pgr.guid;

            ArrayList<UpdateRecord> pitchLocations = gameRecord.getPitcherPitchLocations(player_guid);

            String summary = null;

            context.setFontSize(8);

            drawRightAlignedTextValue("Balls:", x + 50.4, y - 10, s.getIntVal("pit_balls"));
            drawRightAlignedTextValue("Strikes:", x + 50.4, y - 20, s.getIntVal("pit_strikes"));
            drawRightAlignedTextValue("Total:", x + 50.4, y - 30, s.getIntVal("pit_balls") + s.getIntVal("pit_strikes"));
            drawRightAlignedTextValue("Wild:", x + 50.4, y - 40, s.getIntVal("pit_wild_pitch"));
            drawRightAlignedTextValue("Balks:", x + 50.4, y - 50, s.getIntVal("pit_balks"));

            drawRightAlignedTextValue("Batters:", x + 50.4, y - 60, s.getIntVal("pit_bf"));
            drawRightAlignedTextValue("HBP:", x + 50.4, y - 70, s.getIntVal("pit_hit_batters"));
            drawRightAlignedTextValue("Walks:", x + 50.4, y - 80, s.getIntVal("pit_walks"));
            drawRightAlignedTextValue("Strikeouts:", x + 50.4, y - 90, s.getIntVal("pit_strikeouts"));


            drawRightAlignedTextValue("Hits:", x + 50.4, y - 100, s.getIntVal("pit_hits"));
            drawRightAlignedTextValue("Total Runs:", x + 50.4, y - 110, s.getIntVal("pit_runs"));
            drawRightAlignedTextValue("Earned:", x + 50.4, y - 120, s.getIntVal("pit_er"));
            context.setFontSize(9);

            String pitcherName = s.getVal("player_name");

            s.updateCalculatedFields();
            summary = String.format("%s - %1.2f innings", pitcherName, s.getDoubleVal("pit_ip"));

            context.showTextAtPoint(x + 1, y + 3, summary, ScorecardContext.LEFT_JUSTIFIED);

            // The frame spans the stats area and the pitch box; drawPitches gets the box's
            // lower-left corner.
            context.drawRect(x, y, x + ONE_INCH + strikeZoneBoxWidth, y - strikeZoneBoxHeight);
            drawPitches(pitchLocations, x + ONE_INCH, y - strikeZoneBoxHeight, strikeZoneBoxWidth, strikeZoneBoxHeight);

            x += pitcherColumnWidth;

        }

        return (yStart - y + strikeZoneBoxHeight);
    }


    /**
     * Stacks the pitching panels from a half inch below the page top. The first flag draws
     * homeTeamPitchers, then after a half-inch gap the second flag draws visitorTeamPitchers; with
     * only the second flag set, visitor panels start at the top.
     */
    private void drawPitchingInfo(
            boolean homeTeamMustBatFirst,
            boolean visitorTeamMustBatFirst,
            ArrayList<PlayerStats> homeTeamPitchers,
            ArrayList<PlayerStats> visitorTeamPitchers,
            GameRecord gameRecord) {
        context.saveState();

        context.setFontSize(9);

        double y = PAGE_HEIGHT() - HALF_INCH;

        if (homeTeamMustBatFirst) {
            // Pitchers for the Home Team.
            y -= drawPitchersForTeam(
                    homeTeamPitchers,
                    y,
                    gameRecord.homeTeam.getLineup(),
                    gameRecord);
            y -= HALF_INCH;
        }

        if (visitorTeamMustBatFirst) {
            // Pitchers for the Visiting Team.
            drawPitchersForTeam(
                    visitorTeamPitchers,
                    y,
                    gameRecord.visitorTeam.getLineup(),
                    gameRecord);
        }


        addBranding();
        context.restoreState();
    }


    /**
     * Resolves a file name in a tmp folder under the app's external files directory, falling back
     * to the cache directory when that folder cannot be made. With createPath true an existing
     * file is deleted first, so a new PDF replaces it. Returns null, after a toast, when no
     * directory exists or an exception occurs.
     */
    public static File getScorecardFile(final String filename, final boolean createPath) {
        File mSDCardDir = MyApp.getContext().getExternalFilesDir(null);
        File destinationDirectory = new File(mSDCardDir, ("/iScore/tmp"));
        File destinationFile = null;
        try {

            // mkdirs also returns false when the folder already exists, so the exists check
            // decides instead of its result.
            destinationDirectory.mkdirs();
            if (!destinationDirectory.exists()) {
                destinationDirectory = Utility.getContext().getCacheDir();
            }


            if (!destinationDirectory.exists()) {
                Toast.makeText(Utility.getContext(), "Could not create PDF file. Be sure you have an SD Card installed", Toast.LENGTH_LONG).show();
                return (null);
            }

            destinationFile = new File(destinationDirectory, filename);
            if (createPath && destinationFile.exists()) {
                destinationFile.delete();
            }

        } catch (Exception e) {
            Log.e("Scorecard", "Exception in getCurrentGameScorecardFile(): " + destinationDirectory.getPath() + ": " + e.getMessage());
            Toast.makeText(Utility.getContext(), "Exception in getCurrentGameScorecardFile: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return (null);
        }

        return (destinationFile);
    }


    /**
     * Page size must already be set. On failure an error toast is shown and context is set to
     * null.
     */
    private void startScorecard(String filename) {
        File pdfFile = getScorecardFile(filename, true);

        try {
            Rectangle size = PageSize.LETTER;

            // Letter size unless the computed page is taller or wider; in that case both
            // dimensions come from the computed size.
            if ((_pageHeight > size.getHeight()) || (_pageWidth > size.getWidth())) {
                size = new Rectangle((float) _pageWidth, (float) _pageHeight);
            }


            Document document = new Document(size);
            // Add metadata
            document.addTitle("iScore Baseball Scorecard");
            document.addSubject("This example explains how to add metadata.");
            document.addKeywords("iScore Baseball Scorebook / Scorecard Results");
            document.addCreator("iScore Baseball");
            document.addAuthor("iScore Baseball");
            // The writer streams into the file until the document is closed, so finishScorecard
            // must run after all pages are drawn.
            PdfWriter writer = PdfWriter.getInstance(document,
                    new FileOutputStream(pdfFile));
            document.open();
            PdfContentByte cb = writer.getDirectContent();

            // Everything drawn after this goes through this context on the open document.
            context = new ScorecardContext(this, document, cb);
        } catch (Exception e) {
            context = null;
            Log.e("Scorecard", "Exception in startScorecard(): " + filename + ": " + e.getMessage());
            if (activity != null) Toast.makeText(activity, "Exception in createScorecard: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the document through the context; startScorecard must have succeeded first.
     */
    private void finishScorecard() {
        context.closeDocument();
    }


    /**
     * Writes a three-page PDF: home grid, visitor grid, then both teams' pitching. Both grid pages
     * share one page size, taken from the larger innings count and batting order of the two teams.
     */
    public void createScorecardBothTeams(
            String filename,
            ArrayList<ScorecardPlayer> homeTeamPlayers,
            ArrayList<ScorecardBox> homeTeamBoxes,
            ArrayList<ScorecardPlayer> visitorTeamPlayers,
            ArrayList<ScorecardBox> visitorTeamBoxes,
            String visitorTeamName,
            String homeTeamName,
            String gameNumberDate,
            ArrayList<PlayerStats> homeTeamPitchers,
            ArrayList<PlayerStats> visitorTeamPitchers,
            GameRecord gameRecord
    ) {

        _default_page_width = 612;  // Assume 8.5 x 11
        _default_page_height = 792;

        // Make the Page Width the maximum of either the home team or the away team.
        int homeTeamMaxBattingPosition = getMaxBattingPosition(homeTeamPlayers);
        // These calls also append both teams' labels to the shared list; the home page reads the
        // first entries, which are the home labels.
        int homeTeamInnings = calculateInnings(homeTeamBoxes, homeTeamMaxBattingPosition);
        int visitorTeamMaxBattingPosition = getMaxBattingPosition(visitorTeamPlayers);
        int visitorTeamInnings = calculateInnings(visitorTeamBoxes, visitorTeamMaxBattingPosition);
        int minInnings = getMinInningsToDisplay();

        int tmpInnings = (visitorTeamInnings > minInnings ? visitorTeamInnings : minInnings);
        int maxInnings = (homeTeamInnings > tmpInnings ? homeTeamInnings : tmpInnings);
        int maxBattingPosition = (visitorTeamMaxBattingPosition > homeTeamMaxBattingPosition ? visitorTeamMaxBattingPosition : homeTeamMaxBattingPosition);


        // Each inning past nine widens the page by 44 points, so 11 innings give 612 + 88 = 700.
        if (maxInnings > 9) {
            _pageWidth = DEFAULT_PAGE_WIDTH() + ((maxInnings - 9) * INNING_WIDTH());
        } else {
            _pageWidth = DEFAULT_PAGE_WIDTH();
        }

        // Each batting slot past twelve adds 54 points of height, so 14 slots give 792 + 108 =
        // 900.
        if (maxBattingPosition > 12) {
            _pageHeight = DEFAULT_PAGE_HEIGHT() + ((maxBattingPosition - 12) * PLAYER_HEIGHT());
        } else {
            _pageHeight = DEFAULT_PAGE_HEIGHT();
        }


        startScorecard(filename);
        if (context == null) return;

        drawScorecard(homeTeamPlayers, homeTeamBoxes, String.format("Team: %s        Game: %s", homeTeamName, gameNumberDate));
        // A fresh list filled with the visitor labels first, so the visitor page reads its own
        // labels rather than the home ones.
        _inningLabels = new ArrayList<String>();
        calculateInnings(visitorTeamBoxes, visitorTeamMaxBattingPosition);
        context.startNewPage();
        drawScorecard(visitorTeamPlayers, visitorTeamBoxes, String.format("Team: %s        Game: %s", visitorTeamName, gameNumberDate));
        context.startNewPage();
        drawPitchingInfo(true, true, homeTeamPitchers, visitorTeamPitchers, gameRecord);
        finishScorecard();
        return;
    }

    public void startScorecard(Activity activity) {
    }


    /**
     * Writes a two-page PDF for one team. useAwayInning true heads the page with teamName1 and
     * lists homeTeamPitchers on the second page; false uses teamName2 and visitorTeamPitchers.
     */
    public void createScorecard(String filename,
                                ArrayList<ScorecardPlayer> players,
                                ArrayList<ScorecardBox> boxes,
                                boolean useAwayInning,
                                String teamName1,
                                String teamName2,
                                String gameNumberDate,
                                ArrayList<PlayerStats> homeTeamPitchers,
                                ArrayList<PlayerStats> visitorTeamPitchers,
                                GameRecord gameRecord) {

        _default_page_width = 612;  // Assume 8.5 x 11
        _default_page_height = 792;


        int maxBattingPosition = getMaxBattingPosition(players);
        int inningsCount = calculateInnings(boxes, maxBattingPosition);
        int minInnings = getMinInningsToDisplay();

        // Makes the page at least wide enough for the minimum number of innings.
        if (minInnings > inningsCount) {
            inningsCount = minInnings;
        }

        if (inningsCount > 9) {
            _pageWidth = DEFAULT_PAGE_WIDTH() + ((inningsCount - 9) * INNING_WIDTH());
        } else {
            _pageWidth = DEFAULT_PAGE_WIDTH();
        }

        if (maxBattingPosition > 12) {
            _pageHeight = DEFAULT_PAGE_HEIGHT() + ((maxBattingPosition - 12) * PLAYER_HEIGHT());
        } else {
            _pageHeight = DEFAULT_PAGE_HEIGHT();
        }


        startScorecard(filename);
        if (context == null) return;

        drawScorecard(players, boxes, String.format("Team: %s        Game: %s", (useAwayInning ? teamName1 : teamName2), gameNumberDate));
        context.startNewPage();
        drawPitchingInfo(useAwayInning, !useAwayInning, homeTeamPitchers, visitorTeamPitchers, gameRecord);
        finishScorecard();
        return;
    }
}
