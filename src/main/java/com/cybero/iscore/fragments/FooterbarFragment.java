/*
 * Drives the footer toolbar of the scoring screen and forwards every button press and menu choice
 * to the host activity through FooterbarListener. The host is cast to that interface in onAttach,
 * and the buttons are wired in onActivityCreated, once the inflated view exists. The host switches
 * the toolbar between phases with showPregameView, showGameView and showPostgameView, and calls
 * setDisplay to refresh the undo and redo state from the game held by DataAccess. The overflow
 * button opens a dialog of in-game options that is offered only while a game is in progress.
 */
package com.cybero.iscore.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybero.iscore.DataAccess;
import com.cybero.iscore.R;
import com.cybero.iscore.util.Utility;

public class FooterbarFragment extends FtmBaseFragment {

    // Container Activity must implement this interface
    public interface FooterbarListener {
        /**
         * isGameOver and hasGameStarted are queries; onMenuButton uses them to decide whether to
         * offer the options dialog at all.
         */
        boolean isGameOver();

        boolean hasGameStarted();

        void beginPlay();

        void showLineup(boolean prematch);

        void onUndo();

        void onRedo();

        void onEndInning();

        void onBalk();

        /**
         * advance carries the answer to the follow-up question on whether runners should move up.
         */
        void onIllegalPitch(boolean advance);

        void onAssignError();

        void onSkipBatter();

        void onTieBreaker();

        void onEndGame();

        void onAdjustScore();

        void onEmailScorecastLink();

        void onSettings();

        void onScorecard();

        void onStats();

        void onTweet();

        void onNotes();

        void onExit();

        void onRecap();
    }

    /**
     * Host activity cast in onAttach; the click handlers call it directly, so they rely on the
     * fragment being attached.
     */
    FooterbarListener mListener;

    /**
     * A host that does not implement FooterbarListener fails at attach time with a
     * ClassCastException carrying the activity's description, instead of failing later on the
     * first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (FooterbarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_footer_bar, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Buttons are wired here rather than in onCreate because getView() only returns the inflated
     * layout after onCreateView has run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initializeButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Before play, only play ball, lineup, exit and settings stay visible. The scoring and misc
     * controls, the notes, info, tweet, stats and scorecard buttons, and undo and redo are all
     * removed.
     */
    public void showPregameView() {
        setViewVisibility(R.id.scoringButtons, View.GONE);
        setViewVisibility(R.id.miscButton, View.GONE);
        setViewVisibility(R.id.btnPlayBall, View.VISIBLE);
        setViewVisibility(R.id.exitButton, View.VISIBLE);
        setViewVisibility(R.id.lineupButton, View.VISIBLE);
        setGone(R.id.notesButton, true);
        setGone(R.id.infoButton, true);
        setGone(R.id.tweetButton, true);
        setGone(R.id.statsButton, true);
        setGone(R.id.scorecardButton, true);
        setViewVisibility(R.id.settingsButton, View.VISIBLE);
        setGone(R.id.undoButton, true);
        setGone(R.id.redoButton, true);
    }

    /**
     * Swaps play ball and lineup for the scoring and misc controls and shows every info button;
     * setGameToolbar then makes undo and redo visible.
     */
    public void showGameView() {
        setViewVisibility(R.id.scoringButtons, View.VISIBLE);
        setViewVisibility(R.id.miscButton, View.VISIBLE);
        setViewVisibility(R.id.btnPlayBall, View.GONE);
        setViewVisibility(R.id.lineupButton, View.GONE);
        setViewVisibility(R.id.exitButton, View.VISIBLE);
        setViewVisibility(R.id.notesButton, View.VISIBLE);
        setViewVisibility(R.id.infoButton, View.VISIBLE);
        setViewVisibility(R.id.tweetButton, View.VISIBLE);
        setViewVisibility(R.id.statsButton, View.VISIBLE);
        setViewVisibility(R.id.scorecardButton, View.VISIBLE);
        setViewVisibility(R.id.settingsButton, View.VISIBLE);
        setGameToolbar();
    }

    /**
     * After the game, undo and redo stay visible while scoring, misc, notes and tweet are removed;
     * info, stats, scorecard, settings and exit remain.
     */
    public void showPostgameView() {
        setViewVisibility(R.id.scoringButtons, View.GONE);
        setViewVisibility(R.id.undoButton, View.VISIBLE);
        setViewVisibility(R.id.redoButton, View.VISIBLE);

        setViewVisibility(R.id.lineupButton, View.GONE);
        setViewVisibility(R.id.btnPlayBall, View.GONE);
        setViewVisibility(R.id.exitButton, View.VISIBLE);
        setViewVisibility(R.id.miscButton, View.GONE);
        setViewVisibility(R.id.notesButton, View.GONE);
        setViewVisibility(R.id.infoButton, View.VISIBLE);
        setViewVisibility(R.id.tweetButton, View.GONE);
        setViewVisibility(R.id.statsButton, View.VISIBLE);
        setViewVisibility(R.id.scorecardButton, View.VISIBLE);
        setViewVisibility(R.id.settingsButton, View.VISIBLE);
    }

    /**
     * Each handler forwards to the listener, either directly or through a private wrapper. The
     * view lookups need the layout inflated, and every id must exist in fragment_footer_bar or the
     * click setup fails.
     */
    private void initializeButtons() {
        Utility.log("ScoringActivity.initializeButtons()");

        getView().findViewById(R.id.btnPlayBall).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        beginPlay();
                    }
                });

        getView().findViewById(R.id.lineupButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showLineup(false);
                    }
                });

        getView().findViewById(R.id.undoButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onClickUndo();
                    }
                });

        getView().findViewById(R.id.redoButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onClickRedo();
                    }
                });

        getView().findViewById(R.id.miscButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onMenuButton();
                    }
                });

        getView().findViewById(R.id.exitButton).setOnClickListener(exitButtonListener);

        getView().findViewById(R.id.settingsButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mListener.onSettings();
                    }
                });

        getView().findViewById(R.id.scorecardButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mListener.onScorecard();
                    }
                });

        getView().findViewById(R.id.statsButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mListener.onStats();
                    }
                });

        getView().findViewById(R.id.tweetButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mListener.onTweet();
                    }
                });

        getView().findViewById(R.id.infoButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mListener.onRecap();
                    }
                });

        getView().findViewById(R.id.notesButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mListener.onNotes();
                    }
                });

    }

    /**
     * Held as a field and created with the fragment, so the same instance serves the exit button
     * whenever the buttons are wired.
     */
    private View.OnClickListener exitButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            mListener.onExit();
        }
    };

    private void beginPlay() {
        mListener.beginPlay();
    }

    /**
     * Refreshes only the undo and redo state; button visibility is left to the show*View methods.
     */
    public void setDisplay() {
        setUndoRedo();
    }

    // Show lineup button.
    public void showLineup(Boolean prematch) {
        mListener.showLineup(prematch);
    }

    // Pregame
    private void setPregameToolbar() {
        setGone(R.id.undoButton, true);
        setGone(R.id.redoButton, true);
    }

    // Live game
    private void setGameToolbar() {
        // Hides both buttons and then shows them again, so the net result is that undo and redo
        // are visible.
        setPregameToolbar();
        setGone(R.id.undoButton, false);
        setGone(R.id.redoButton, false);
    }

    // Undo process
    private void onClickUndo() {
        mListener.onUndo();
    }

    // Redo process
    private void onClickRedo() {
        mListener.onRedo();
    }

    // Undo/Redo buttons
    private void setUndoRedo() {
        // The enabled flags come from the current game's canUndo and canRedo at the moment of the
        // call, so this must run again after each play to stay in step.
        setEnabled(R.id.undoButton, DataAccess.getCurrentGame().canUndo());
        setEnabled(R.id.redoButton, DataAccess.getCurrentGame().canRedo());

        // Only redo also gets a tint: a fixed multiply colour filter greys it when nothing can be
        // redone, and clearing the filter restores its normal look.
        if (DataAccess.getCurrentGame().canRedo()) {
            ((ImageView) getView().findViewById(R.id.redoButton)).setColorFilter(null);
        } else {
            ImageView v = getView().findViewById(R.id.redoButton);
            v.setColorFilter(0x88969D9B, PorterDuff.Mode.MULTIPLY);
        }
    }

    // Show context menu
    public void onContextMenu() {
        onMenuButton();
    }

    // Option menu button
    public void onMenuButton() {
        // Leaves the menu unopened before the game starts and after it ends, so none of the
        // options below can reach the listener outside live play.
        if (!mListener.hasGameStarted() || mListener.isGameOver()) {
            return;
        }

        // Labels come from string resources, and the click handler matches the chosen label's text
        // rather than its index, so entries can be reordered without changing which action runs.
        final CharSequence[] fItems = {
                getString(R.string.option_balk),
                getString(R.string.option_illegal_pitch),
                getString(R.string.option_assign_error),
                getString(R.string.option_skip_batter),
                getString(R.string.option_end_inning),
                getString(R.string.option_adjust_score),
                getString(R.string.option_tie_breaker),
                getString(R.string.option_end_game),
                getString(R.string.option_email_game_link),
                getString(R.string.option_show_starting_lineup)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Select Option");

        builder.setItems(fItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Balk is tested in its own if statement, ahead of the else-if chain that starts
                // at illegal pitch; any one label still matches a single resource, so one action
                // runs per choice.
                if (fItems[item].equals(getString(R.string.option_balk))) {
                    mListener.onBalk();
                }
                if (fItems[item].equals(getString(R.string.option_illegal_pitch))) {
                    // Illegal pitch asks a second yes/no question: yes calls onIllegalPitch(true)
                    // and no calls onIllegalPitch(false). Dismissing the dialog without pressing
                    // either button calls neither.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setIcon(null).setTitle("")
                            .setMessage("Should the runners be advanced?")

                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mListener.onIllegalPitch(true);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mListener.onIllegalPitch(false);
                                }
                            })
                            .show();
                } else if (fItems[item].equals(getString(R.string.option_assign_error))) {
                    mListener.onAssignError();
                } else if (fItems[item].equals(getString(R.string.option_skip_batter))) {
                    mListener.onSkipBatter();
                } else if (fItems[item].equals(getString(R.string.option_end_inning))) {
                    mListener.onEndInning();
                } else if (fItems[item].equals(getString(R.string.option_tie_breaker))) {
                    mListener.onTieBreaker();
                } else if (fItems[item].equals(getString(R.string.option_adjust_score))) {
                    mListener.onAdjustScore();
                } else if (fItems[item].equals(getString(R.string.option_end_game))) {
                    mListener.onEndGame();
                } else if (fItems[item]
                        .equals(getString(R.string.option_show_starting_lineup))) {
                    mListener.showLineup(false);
                } else if (fItems[item].equals(getString(R.string.option_email_game_link))) {
                    mListener.onEmailScorecastLink();
                }
            }
        });

        // The dialog is built from the builder and shown at once; each selection is handled by the
        // item listener above.
        AlertDialog menu = builder.create();

        menu.show();
    }
}
