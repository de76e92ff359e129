/*
 * Fills the box score table for the current game from the comma-separated string that
 * getBoxScore() returns, and switches between the pregame instructions and the score view.
 * updateBoxscore reads the game from DataAccess and decides how many inning columns to expand. It
 * then writes the per-inning cells, found by tag, and finally the runs, hits, errors and
 * left-on-base totals, found by id. Each field is a home:visitor pair, so part 0 of a split goes
 * to the home row and part 1 to the visitor row.
 */
package com.cybero.iscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cybero.iscore.DataAccess;
import com.cybero.iscore.R;
import com.cybero.iscore.data.GameRecord;

public class BoxscoreFragment extends FtmBaseFragment {
    /**
     * Collapse flag for the inning columns from inningsToShow up to 20; when false those columns
     * stay expanded, but this method writes nothing into them.
     */
    private boolean SHOULD_HIDE_EXTRA_INNINGS = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_boxscore, container, false);
    }

    public void showPregameView(){
        setGone(R.id.playerInfoScroller, true);
        setGone(R.id.pregameInstructions, false);
    }

    public void showGameView(){
        setGone(R.id.playerInfoScroller, false);
        setGone(R.id.pregameInstructions, true);
    }

    /**
     * Shows the same panels as the live game view, so a finished game keeps its box score on
     * screen.
     */
    public void showPostgameView(){
        setGone(R.id.playerInfoScroller, false);
        setGone(R.id.pregameInstructions, true);
    }

    public void setDisplay(){
        updateBoxscore();
    }

    public void updateBoxscore() {
        GameRecord game = DataAccess.getCurrentGame();

        String bs = game.getBoxScore();

        // Fields 0 to 3 hold the totals and fields from index 4 on hold innings. String.split
        // drops trailing empty strings, so only a string made up entirely of commas gives length
        // 0; an empty string gives one empty field and blank cells.
        String[] val = bs.split(",");
        if (val.length == 0) {
            return;
        }

        // Shows at least the scheduled innings, and more when the string holds extra innings,
        // capped at the 20 the table has. Example: 7 scheduled innings and 13 fields give 9
        // innings of data, so 9 are shown.
        int inningsToShow = game.inningsScheduled;
        if (inningsToShow < val.length - 4) {
            inningsToShow = val.length - 4;
        }

        if (inningsToShow > 20) {
            inningsToShow = 20;
        }


        TextView vName = getView().findViewById(R.id.vName);
        vName.setText(game.visitorTeam.teamName + " ");

        TextView hName = getView().findViewById(R.id.hName);
        hName.setText(game.homeTeam.teamName + " ");

        TableLayout tl = getView().findViewById(R.id.boxscoreTable);

        // Turn the required innings on and off
        for (int col = 0; col < inningsToShow; col++) {
            // Each inning takes two table columns, 2*col+1 and 2*col+2, after the name column. For
            // example, inning index 2 uses columns 5 and 6.
            tl.setColumnCollapsed((2 * col) + 1, false);
            tl.setColumnCollapsed((2 * col) + 2, false);
        }

        for (int col = inningsToShow; col < 20; col++) {
            tl.setColumnCollapsed((2 * col) + 1, SHOULD_HIDE_EXTRA_INNINGS);
            tl.setColumnCollapsed((2 * col) + 2, SHOULD_HIDE_EXTRA_INNINGS);
        }

        for (int i = 0; i < inningsToShow; i++) {

            // Innings not yet in the string have their cells blanked.
            String inning = (i + 4 < val.length) ? val[i + 4] : "";
            String[] inningScores = inning.split(":");

            // Cells are tagged v1, h1, v2 and so on; a tag missing from the table is skipped
            // rather than failing.
            TextView itemView = (TextView) tl.findViewWithTag("v" + (i + 1));

            if (itemView != null) {
                itemView.setText((inningScores.length > 1) ? inningScores[1] : "");
            }

            itemView = (TextView) tl.findViewWithTag("h" + (i + 1));

            if (itemView != null) {
                itemView.setText((inningScores.length > 0) ? inningScores[0] : "");
            }
        }

        // Runs, Hits, Errors, LOB
        String r = val[0];
        // val[0] exists once the empty check has passed; the other totals fall back to an empty
        // string, which splits into one empty part and blanks both cells.
        String h = (val.length > 1) ? val[1] : "";
        String e = (val.length > 2) ? val[2] : "";
        String l = (val.length > 3) ? val[3] : "";

        String[] rSplit = r.split(":");
        TextView itemView = getView().findViewById(R.id.vR);
        itemView.setText((rSplit.length > 1) ? rSplit[1] : "");

        itemView = getView().findViewById(R.id.hR);
        itemView.setText((rSplit.length > 0) ? rSplit[0] : "");

        String[] hHitsSplit = h.split(":");
        itemView = getView().findViewById(R.id.vH);
        itemView.setText((hHitsSplit.length > 1) ? hHitsSplit[1] : "");

        itemView = getView().findViewById(R.id.hH);
        itemView.setText((hHitsSplit.length > 0) ? hHitsSplit[0] : "");

        String[] eSplit = e.split(":");
        itemView = getView().findViewById(R.id.vE);
        itemView.setText((eSplit.length > 1) ? eSplit[1] : "");

        itemView = getView().findViewById(R.id.hE);
        itemView.setText((eSplit.length > 0) ? eSplit[0] : "");

        String[] lSplit = l.split(":");
        itemView = getView().findViewById(R.id.vL);
        itemView.setText((lSplit.length > 1) ? lSplit[1] : "");

        itemView = getView().findViewById(R.id.hL);
        itemView.setText((lSplit.length > 0) ? lSplit[0] : "");

    }

}
