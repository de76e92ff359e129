/*
 * Shows the pitch-tracking panel of the scoring screen: eight pitch-type buttons, a scrolling list
 * of speeds, four custom preset buttons and a touchable pitch-location view. Nearly every choice
 * is pushed to the host ScoringActivity_Multires captured in _onAttach. That activity holds the
 * current speed index, pitch type and pre-pitch flag, while the current game and pitcher come from
 * DataAccess. onCreate applies the baseball or softball labels and onActivityCreated wires the
 * buttons and list once the view exists. setDisplay and setGameState later refresh the panel from
 * game data. Speeds travel as list-row indexes (mph minus 43) or as mph plus 200, and pitch types
 * travel as codes that softball shifts by 30.
 */
package com.cybero.iscore.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.R;
import com.cybero.iscore.ScoringActivity_Multires;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives pitch-location touches from the ScoringPitchPositionView that initializeButtons
 * registers it with.
 */
public class PitchTrackerFragment extends FtmBaseFragment implements ScoringPitchPositionView.PitchTouchListener {

    /**
     * Key under which each speed row's text is stored; the adapter reads the same key to fill
     * cell_name.
     */
    public static final String ITEM_NAME = "name";

    /**
     * Host activity, set on attach. The fragment reads the fielding team, inning half and view
     * direction from it, and writes the current speed, type and pre-pitch flag back to it.
     */
    ScoringActivity_Multires mListener;

    /**
     * Values for uiMode; setUIMode picks SOFTBALL_MODE for any KEY_MODE preference other than
     * BASEBALL.
     */
    protected static int BASEBALL_MODE = 0;
    protected static int SOFTBALL_MODE = 1;
    protected int uiMode = BASEBALL_MODE;
    /**
     * Button ids ordered by pitch code: slot i holds the button for code i+1, so type2Button sits
     * in slot 3 and sends code 4 (Curveball).
     */
    private int[] pitchType = new int[8];

    /**
     * Both onAttach overloads forward to _onAttach, so mListener is set whichever one the platform
     * calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _onAttach(context);
    }

    private void _onAttach(Context context) {

        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mListener = (ScoringActivity_Multires) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pitch_tracker, container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets uiMode before onActivityCreated wires the buttons, so even the first type tap is
        // shifted in softball mode.
        setUIMode();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because initializeButtons looks up every view through getView(), which
        // onCreateView has built by now.
        initializeButtons();
    }

    /**
     * Clears every marker from the pitch-location view; setPitchHidden does the same.
     */
    public void hidePitchLocations() {
        View v = getView();
        ((ScoringPitchPositionView) v.findViewById(R.id.pitchLocations)).hideAll();
    }

    /**
     * The pregame and postgame views hide the whole panel container and the game view shows it; if
     * the layout has no such container the calls do nothing.
     */
    public void showPregameView() {
        View everything = getView().findViewById(R.id.everything);
        if (everything != null)
            everything.setVisibility(View.INVISIBLE);

    }

    public void showGameView() {
        View everything = getView().findViewById(R.id.everything);
        if (everything != null)
            everything.setVisibility(View.VISIBLE);
    }

    public void showPostgameView() {
        View everything = getView().findViewById(R.id.everything);
        if (everything != null)
            everything.setVisibility(View.INVISIBLE);
    }

    /**
     * Refreshes the pitcher label, the orientation image and the four custom button labels from
     * the current game, then rereads the pre-pitch and sport preferences.
     */
    public void setDisplay() {
        View v = getView();
        GameRecord currentGame = DataAccess.getCurrentGame();

        TeamGameRecord fieldingTeam = mListener.getFieldingTeam();

        // Set pitcher text and orientation image.
        int throwHand = 0;
        boolean fromCatcher = mListener.isViewFromCatcher();

        // Walks field positions 1 to fielderCount, but only position 1, the pitcher, sets the
        // label and throwHand (1 for right, 2 for left). throwHand stays 0 when no pitcher is
        // found, and the image choice treats that like right.
        for (int i = 0; i < currentGame.fielderCount; i++) {
            int fieldPositionPlusOne = i + 1;
            PlayerGameRecord pgr = fieldingTeam.getPlayerAtFieldPosition(fieldPositionPlusOne);

            if (pgr != null) {
                if (i == 0 ) {
                    setText(R.id.currentPitcherText, "P" + "  " + " " + pgr.getPlayerNumberForDisplay() + " " + pgr.getPlayerName());
                    throwHand = pgr.throwsLeft() ? 2 : 1;
                }
            }

            // From the catcher's view the image follows the pitcher's hand: pitcheros for left and
            // pitcheros_r otherwise. From the other side catcheros is shown whatever the hand.
            if (fromCatcher) {
                if (throwHand == 2)
                    ((ImageView)v.findViewById(R.id.pitchOrientationImage)).setImageResource(R.drawable.pitcheros);
                else
                    ((ImageView)v.findViewById(R.id.pitchOrientationImage)).setImageResource(R.drawable.pitcheros_r);
            } else {
                ((ImageView)v.findViewById(R.id.pitchOrientationImage)).setImageResource(R.drawable.catcheros);
            }
        }

        PlayerGameRecord player = DataAccess.getCurrentGame().getCurrentFieldingTeam().getPlayerAtFieldPosition(1);
        if (player != null) {

            // Each custom button shows its stored type name and speed. A speed of 200 or more is
            // mph plus 200; otherwise it is a list index plus 43, so stored 47 shows 90 mph and
            // stored 285 shows 85 mph. A type code of 0 marks an empty slot, labelled Hold to set.
            int speedIndex;
            if (player.customPitchTypeIndex1 != 0) {
                speedIndex = player.customPitchSpeedIndex1 >= 200 ? player.customPitchSpeedIndex1 - 200 : player.customPitchSpeedIndex1 + 43;
                setText(R.id.customPitchButton1, "" + getPitchTypeText(player.customPitchTypeIndex1) + "\n" + speedIndex + " mph");
            }
            else {
                setText(R.id.customPitchButton1, "Hold\nto set");
            }

            if (player.customPitchTypeIndex2 != 0) {
                speedIndex = player.customPitchSpeedIndex2 >= 200 ? player.customPitchSpeedIndex2 - 200 : player.customPitchSpeedIndex2 + 43;
                setText(R.id.customPitchButton2, "" + getPitchTypeText(player.customPitchTypeIndex2) + "\n" + speedIndex + " mph");
            }
            else {
                setText(R.id.customPitchButton2, "Hold\nto set");
            }

            if (player.customPitchTypeIndex3 != 0) {
                speedIndex = player.customPitchSpeedIndex3 >= 200 ? player.customPitchSpeedIndex3 - 200 : player.customPitchSpeedIndex3 + 43;
                setText(R.id.customPitchButton3, "" + getPitchTypeText(player.customPitchTypeIndex3) + "\n" + speedIndex + " mph");
            }
            else {
                setText(R.id.customPitchButton3, "Hold\nto set");
            }

            if (player.customPitchTypeIndex4 != 0) {
                speedIndex = player.customPitchSpeedIndex4 >= 200 ? player.customPitchSpeedIndex4 - 200 : player.customPitchSpeedIndex4 + 43;
                setText(R.id.customPitchButton4, "" + getPitchTypeText(player.customPitchTypeIndex4) + "\n" + speedIndex + " mph");
            }
            else {
                setText(R.id.customPitchButton4, "Hold\nto set");
            }
        }

        // Reapplied on every refresh so preference changes made since the fragment was created
        // take effect.
        setPrePitchMode();
        setUIMode();
    }

    private void initializeButtons() {
        // The order here fixes the code each button sends; see pitchType.
        pitchType[0] = R.id.type1Button;
        pitchType[1] = R.id.type3Button;
        pitchType[2] = R.id.type4Button;
        pitchType[3] = R.id.type2Button;
        pitchType[4] = R.id.type5Button;
        pitchType[5] = R.id.type7Button;
        pitchType[6] = R.id.type6Button;
        pitchType[7] = R.id.type8Button;

        // Fix up the colors of the buttons.
        ((ImageView)getView().findViewById(R.id.type2Icon)).setColorFilter(0xffff6666, PorterDuff.Mode.MULTIPLY);
        ((ImageView)getView().findViewById(R.id.type3Icon)).setColorFilter(0xff6666ff, PorterDuff.Mode.MULTIPLY);
        ((ImageView)getView().findViewById(R.id.type4Icon)).setColorFilter(0xff66ffff, PorterDuff.Mode.MULTIPLY);
        ((ImageView)getView().findViewById(R.id.type5Icon)).setColorFilter(0xffffff66, PorterDuff.Mode.MULTIPLY);
        ((ImageView)getView().findViewById(R.id.type6Icon)).setColorFilter(0xffff66ff, PorterDuff.Mode.MULTIPLY);
        ((ImageView)getView().findViewById(R.id.type7Icon)).setColorFilter(0xffffaaaa, PorterDuff.Mode.MULTIPLY);
        ((ImageView)getView().findViewById(R.id.type8Icon)).setColorFilter(0xff64411c, PorterDuff.Mode.MULTIPLY);

        // Pitch type buttons
        getView().findViewById(R.id.type1Button).setOnClickListener(pitchTypeClick);
        getView().findViewById(R.id.type2Button).setOnClickListener(pitchTypeClick);
        getView().findViewById(R.id.type3Button).setOnClickListener(pitchTypeClick);
        getView().findViewById(R.id.type4Button).setOnClickListener(pitchTypeClick);
        getView().findViewById(R.id.type5Button).setOnClickListener(pitchTypeClick);
        getView().findViewById(R.id.type6Button).setOnClickListener(pitchTypeClick);
        getView().findViewById(R.id.type7Button).setOnClickListener(pitchTypeClick);
        getView().findViewById(R.id.type8Button).setOnClickListener(pitchTypeClick);

        // Special speckle button.
        getView().findViewById(R.id.speckleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speckle button toggles the plot of the current pitcher's past pitch
                // locations.
                showScatterChart();
            }
        });

        // Custom pitch buttons.
        getView().findViewById(R.id.customPitchButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap replays the stored speed and type; a long press, wired below, stores the
                // current ones.
                onClickCustom1();
            }
        });
        getView().findViewById(R.id.customPitchButton2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCustom2();
            }
        });
        getView().findViewById(R.id.customPitchButton3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCustom3();
            }
        });
        getView().findViewById(R.id.customPitchButton4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCustom4();
            }
        });

        // Custom button to store value.
        getView().findViewById(R.id.customPitchButton1).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no tap follows and the slot is not
                // replayed right after being stored.
                return onHoldCustom1();
            }
        });
        getView().findViewById(R.id.customPitchButton2).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onHoldCustom2();
            }
        });
        getView().findViewById(R.id.customPitchButton3).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onHoldCustom3();
            }
        });
        getView().findViewById(R.id.customPitchButton4).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onHoldCustom4();
            }
        });

        ((ScoringPitchPositionView) getView().findViewById(R.id.pitchLocations)).setPitchListener(this);

        // Attach data to list view.
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // Builds 70 rows, 43 through 112, so each row shows the speed index plus 43 as the buttons
        // do. Row positions 0..69 are the speed indexes that setCurrentPitchSpeedIndex clamps to.
        for (int i=43; i < 113; i++)
        {
            Map<String, String> map = new HashMap<String,String>();
            map.put(ITEM_NAME, "" + i);
            data.add(map);
        }

        // Each map's ITEM_NAME value goes into the cell_name view of a cell_pitchspeed_fragment
        // row.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.cell_pitchspeed_fragment,
                new String[] { ITEM_NAME }, new int[] { R.id.cell_name });

        ((ListView)getView().findViewById(R.id.speedscroller)).setAdapter(adapter);

        ((ListView)getView().findViewById(R.id.speedscroller)).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Whichever row is at the top of the list becomes the current speed index, so
                // scrolling until 90 is on top sets index 47.
                mListener.setCurrentPitchSpeedIndex(firstVisibleItem);
            }
        });
    }

    /**
     * Reads KEY_PRE_PITCH (default NO); only a case-insensitive YES turns pre-pitch on. The flag
     * goes to the activity, and the instruction text is set to match.
     */
    public void setPrePitchMode () {
        String mode = Utility.getPreference(AppDelegate.KEY_PRE_PITCH, "NO");
        if (mode.equalsIgnoreCase("YES")) {
            mListener.setPrePitch(true);
            setText(R.id.pitchInstructions, getString(R.string.prepitch_instructions));
        }
        else {
            mListener.setPrePitch(false);
            setText(R.id.pitchInstructions, getString(R.string.postpitch_instructions));
        }
    }

    /**
     * Loads custom slot 1 of the current pitcher (field position 1) into the speed list and type
     * buttons; nothing happens if no pitcher is set. Slots 2 to 4 below work the same way.
     */
    public void onClickCustom1() {
        PlayerGameRecord player = DataAccess.getCurrentGame().getCurrentFieldingTeam().getPlayerAtFieldPosition(1);
        if (player != null) {
            setCurrentPitchSpeedIndex(player.customPitchSpeedIndex1);
            setCurrentPitchTypeIndex(player.customPitchTypeIndex1);
        }
    }

    public void onClickCustom2() {
        PlayerGameRecord player = DataAccess.getCurrentGame().getCurrentFieldingTeam().getPlayerAtFieldPosition(1);
        if (player != null) {
            setCurrentPitchSpeedIndex(player.customPitchSpeedIndex2);
            setCurrentPitchTypeIndex(player.customPitchTypeIndex2);
        }
    }

    public void onClickCustom3() {
        PlayerGameRecord player = DataAccess.getCurrentGame().getCurrentFieldingTeam().getPlayerAtFieldPosition(1);
        if (player != null) {
            setCurrentPitchSpeedIndex(player.customPitchSpeedIndex3);
            setCurrentPitchTypeIndex(player.customPitchTypeIndex3);
        }
    }

    public void onClickCustom4() {
        PlayerGameRecord player = DataAccess.getCurrentGame().getCurrentFieldingTeam().getPlayerAtFieldPosition(1);
        if (player != null) {
            setCurrentPitchSpeedIndex(player.customPitchSpeedIndex4);
            setCurrentPitchTypeIndex(player.customPitchTypeIndex4);
        }
    }

    /**
     * Saves the activity's current speed index and type code into custom slot 1 of the current
     * pitcher, changing that record in place. It then relabels the button with the same mph rule
     * as setDisplay. Slots 2 to 4 below work the same way.
     */
    public boolean onHoldCustom1() {
        mListener.getCurrentPitchTypeIndex();
        PlayerGameRecord pgr = DataAccess.getCurrentGame().getCurrentFieldingTeam().getPlayerAtFieldPosition(1);

        if (pgr != null) {
            // The speed stored here is the raw list index, so a later tap goes back to the same
            // row.
            pgr.customPitchSpeedIndex1 = mListener.getCurrentPitchSpeedIndex();
            pgr.customPitchTypeIndex1 = mListener.getCurrentPitchTypeIndex();
            int mph = pgr.customPitchSpeedIndex1 >= 200 ? pgr.customPitchSpeedIndex1 - 200 : pgr.customPitchSpeedIndex1 + 43;
            setText(R.id.customPitchButton1, "" + getPitchTypeText(pgr.customPitchTypeIndex1) + "\n" + mph + " mph");
        }

        return true;
    }

    public boolean onHoldCustom2() {
        mListener.getCurrentPitchTypeIndex();
        PlayerGameRecord pgr = DataAccess.getCurrentGame().getCurrentFieldingTeam().getPlayerAtFieldPosition(1);

        if (pgr != null) {
            pgr.customPitchSpeedIndex2 = mListener.getCurrentPitchSpeedIndex();
            pgr.customPitchTypeIndex2 = mListener.getCurrentPitchTypeIndex();
            int mph = pgr.customPitchSpeedIndex2 >= 200 ? pgr.customPitchSpeedIndex2 - 200 : pgr.customPitchSpeedIndex2 + 43;
            setText(R.id.customPitchButton2, "" + getPitchTypeText(pgr.customPitchTypeIndex2) + "\n" + mph + " mph");
        }

        return true;
    }

    public boolean onHoldCustom3() {
        mListener.getCurrentPitchTypeIndex();
        PlayerGameRecord pgr = DataAccess.getCurrentGame().getCurrentFieldingTeam().getPlayerAtFieldPosition(1);

        if (pgr != null) {
            pgr.customPitchSpeedIndex3 = mListener.getCurrentPitchSpeedIndex();
            pgr.customPitchTypeIndex3 = mListener.getCurrentPitchTypeIndex();
            int mph = pgr.customPitchSpeedIndex3 >= 200 ? pgr.customPitchSpeedIndex3 - 200 : pgr.customPitchSpeedIndex3 + 43;
            setText(R.id.customPitchButton3, "" + getPitchTypeText(pgr.customPitchTypeIndex3) + "\n" + mph + " mph");
        }

        return true;
    }

    public boolean onHoldCustom4() {
        mListener.getCurrentPitchTypeIndex();
        PlayerGameRecord pgr = DataAccess.getCurrentGame().getCurrentFieldingTeam().getPlayerAtFieldPosition(1);

        if (pgr != null) {
            pgr.customPitchSpeedIndex4 = mListener.getCurrentPitchSpeedIndex();
            pgr.customPitchTypeIndex4 = mListener.getCurrentPitchTypeIndex();
            int mph = pgr.customPitchSpeedIndex4 >= 200 ? pgr.customPitchSpeedIndex4 - 200 : pgr.customPitchSpeedIndex4 + 43;
            setText(R.id.customPitchButton4, "" + getPitchTypeText(pgr.customPitchTypeIndex4) + "\n" + mph + " mph");
        }

        return true;
    }

    /**
     * Same effect as hidePitchLocations.
     */
    public void setPitchHidden () {
        ((ScoringPitchPositionView) getView().findViewById(R.id.pitchLocations)).hideAll();
    }

    /**
     * Turns a button id into its pitch code by its slot in pitchType: a tap on type4Button, slot
     * 2, sends code 3. Ids not in the array are ignored.
     */
    private View.OnClickListener pitchTypeClick = new View.OnClickListener() {
        public void onClick(View v) {
            for (int i = 0; i < 8; i++) {
                if (v.getId() == pitchType[i]) {
                    setCurrentPitchTypeIndex(i+1);
                    break;
                }
            }
        }
    };

    @Override
    public void onPitchTouch(int x, int y) {
        // Hides the instructions once a pitch is placed and lets the activity record the location.
        setHidden(R.id.pitchInstructions, true);
        mListener.onPitchTouch(x, y);
    }

    /**
     * Sets the same instruction text as setPrePitchMode, but takes the flag from the activity
     * instead of the stored preference.
     */
    public void updatePitchMode () {
        if (mListener.isPrePitch()) {
            setText(R.id.pitchInstructions, getString(R.string.prepitch_instructions));
        }
        else {
            setText(R.id.pitchInstructions, getString(R.string.postpitch_instructions));
        }
    }

    private void setCurrentPitchSpeedIndex(int speedIndex) {
        // Keeps the index within the 70 list rows (0..69). A stored value of 200 or more holds the
        // mph plus 200 and is first turned back into an index with the same 43 offset as the
        // buttons.
        if (speedIndex >= 200)
            speedIndex -= 200 + 43;
        // Example: stored 285 becomes 285 - 243 = 42. A stored 230 gives -13 and is clamped to row
        // 0, and an index of 75 is cut to 69.
        if (speedIndex < 0)
            speedIndex = 0;
        if (speedIndex > 69)
            speedIndex = 69;
        ((ListView) getView().findViewById(R.id.speedscroller)).setSelection(speedIndex);
        // The activity gets the clamped index, the same value as the selected row.
        mListener.setCurrentPitchSpeedIndex(speedIndex);
    }

    /**
     * Applies a pitch code: shifts it for softball, highlights its button and passes it to the
     * activity. Negative codes become 0.
     */
    private void setCurrentPitchTypeIndex(int pitchTypeIndex) {
        if (pitchTypeIndex < 0)
            pitchTypeIndex = 0;
        // In softball mode codes are shifted by 30, so button code 3 becomes 33 (Dropball in
        // getPitchTypeText). Stored and replayed values that are already shifted are kept as they
        // are.
        if (uiMode == SOFTBALL_MODE && pitchTypeIndex < 30) {
            pitchTypeIndex += 30;
        }

        // Fix up button highlighting.
        if (pitchType != null) {

            for (int i = 0; i < 8; i++) {
                if (getView().findViewById(pitchType[i]) != null)
                    getView().findViewById(pitchType[i]).setBackgroundColor(Color.TRANSPARENT);
            }

            // The ones digit picks the slot, so 33 or 3 gives slot 2 (type4Button). Codes 0 and 30
            // give -1 and 99 gives 8, so for them every button is cleared and none is highlighted.
            int highlight = (pitchTypeIndex % 10) - 1;

            if (highlight >= 0 && highlight < 8 && getView().findViewById(pitchType[highlight]) != null)
                getView().findViewById(pitchType[highlight]).setBackgroundColor(0x66A9B04D);


        }

        // The activity receives the shifted code, so softball pitches are recorded in the 30s.
        mListener.setCurrentPitchTypeIndex(pitchTypeIndex);
    }

    /**
     * Restores the panel from a recorded pitch, passing its speed and type through the same
     * clamping and softball shift as a user choice.
     */
    public void setGameState(UpdateRecord record) {
        setCurrentPitchSpeedIndex(record.getPitchSpeed());
        setCurrentPitchTypeIndex(record.getPitchType());

        // A pitch with x or y equal to 0 counts as having no location, and the ball marker is
        // hidden instead.
        if (record.getPitchX() != 0 && record.getPitchY() != 0)
            ((ScoringPitchPositionView) (getView().findViewById(R.id.pitchLocations))).setFieldPosition(
                    record.getPitchX(), record.getPitchY());
        else
            setHidden(R.id.pitchBaseball, true);
    }

    /**
     * Reads KEY_MODE (default BASEBALL) and relabels the type buttons. Labels for types 1 to 3 and
     * 8 are shared. Types 4 to 7 send codes 3, 5, 7 and 6, so their labels switch between the
     * names getPitchTypeText gives for those codes and for 33, 35, 37 and 36.
     */
    protected void setUIMode () {

        String mode = Utility.getPreference(AppDelegate.KEY_MODE,"BASEBALL");
        uiMode = mode.equalsIgnoreCase("BASEBALL") ? BASEBALL_MODE : SOFTBALL_MODE;

        setText(R.id.type1, getString(R.string.fastball));
        setText(R.id.type2, getString(R.string.curve));
        setText(R.id.type3, getString(R.string.change));
        if (uiMode == BASEBALL_MODE) {
            setText(R.id.type4, getString(R.string.slider));
            setText(R.id.type5, getString(R.string.cutter));
            setText(R.id.type6, getString(R.string.splitter));
            setText(R.id.type7, getString(R.string.knuckle));
        }
        else {
            setText(R.id.type4, getString(R.string.dropball));
            setText(R.id.type5, getString(R.string.riseball));
            setText(R.id.type6, getString(R.string.screwball));
            setText(R.id.type7, getString(R.string.dropcurve));
        }
        setText(R.id.type8, getString(R.string.other));
    }

    /**
     * Toggles between the current ball and the history of the current pitcher's pitch locations.
     * If the history is showing, it is hidden and the ball returns. Otherwise the ball is hidden
     * and the pitcher's location records are loaded into the view.
     */
    public void showScatterChart () {

        View v = getView();

        if (!((ScoringPitchPositionView)v.findViewById(R.id.pitchLocations)).isHistoryHidden()) {
            ((ScoringPitchPositionView)v.findViewById(R.id.pitchLocations)).setHistoryHidden(true);
            ((ScoringPitchPositionView)v.findViewById(R.id.pitchLocations)).setBallHidden(false);
        }
        else {
            ((ScoringPitchPositionView)v.findViewById(R.id.pitchLocations)).setBallHidden(true);
            TeamGameRecord pitchingTeam;
            String unknownPlayer;
            // In the top of an inning the home team is fielding, so its pitcher is used.
            if (mListener.getTopInning()) {
                pitchingTeam = DataAccess.getCurrentGame().homeTeam;
                unknownPlayer = "Home Unknown";
            } else {
                pitchingTeam = DataAccess.getCurrentGame().visitorTeam;
                unknownPlayer = "Visitor Unknown";
            }
            PlayerGameRecord pgr = pitchingTeam.getPlayerAtFieldPosition(1);

            setHidden(R.id.pitchInstructions, true);

            ArrayList<UpdateRecord> records;
            // With nobody at position 1, pitches are looked up under the team's unknown-player key
            // rather than a guid.
            if (pgr == null)
                records = DataAccess.getCurrentGame().getPitcherPitchLocations(unknownPlayer);
            else
                records = DataAccess.getCurrentGame().getPitcherPitchLocations(pgr.guid);
            ((ScoringPitchPositionView)v.findViewById(R.id.pitchLocations)).setPitchLocations(records);
        }

    }

    /**
     * Maps a pitch code to a name: 0 to 8 for baseball, 30 to 38 for softball (the same buttons
     * shifted by 30), and 99 as Other. Codes 0 and 30 mean no type and show ?, and any other code
     * gives an empty string.
     */
    public String getPitchTypeText(int index) {
        switch(index) {
            case 0:
                return "?";

            case 1:
                return "Fastball";

            case 2:
                return "Changeup";

            case 3:
                return "Slider";

            case 4:
                return "Curveball";

            case 5:
                return "Cutter";

            case 6:
                return "Knuckleball";

            case 7:
                return "Splitter";

            case 8:
                return "Other";

            case 30:
                return "?";

            case 31:
                return "Fastball";

            case 32:
                return "Changeup";

            case 33:
                return "Dropball";

            case 34:
                return "Curve";

            case 35:
                return "Riseball";

            case 36:
                return "Drop Curve";

            case 37:
                return "Screwball";

            case 38:
                return "Other";

            case 99:
                return "Other";
        }

        return "";
    }

}
