package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.TwitterWrapper;
import com.cybero.iscore.util.Utility;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ScoringActivity extends FtmBaseActivity implements View.OnClickListener, ScoringPitchPositionView.PitchTouchListener, Utility.StatsArchiverListener {

	private boolean SHOULD_HIDE_EXTRA_INNINGS = true;

	private ViewFlipper playerInfoFlipper;
	private ViewFlipper mainScroller;

	private UpdateRecord currentUpdate;
	protected int startingStrikes;
	protected int startingBalls;
	private int balls=0;
	private int strikes=0;
	private int outs;
	protected int outsPerInning;
	private int inning;
	private boolean topInning;
	private int visitorScore;
	private int homeScore;
	private int[] onBase=new int[4];
	private int hitLocationMode=0;
	protected boolean coachPitching;
	private int batterHandedness;
	private int pitcherHandedness;
	private HashMap<String,String> courtesyRunners=new HashMap<String, String>();
	private int batterTargetBase;
	private String errFieldingAction="";
	protected boolean hasHit=false;
	protected boolean hasRun=false;

	private boolean needForceOutTouches;
	private boolean playInputActive;
	private boolean prePitch;
	private boolean hideFielderNames;
	private boolean isGameOver;
	protected int pitchCountWarning1;
	protected int pitchCountWarning2;
	// Last fielding-team pitch count checked against each warning level
	protected int homePitchCountWarning1;
	protected int homePitchCountWarning2;
	
	
	private void endUpdate(){
		Utility.log("endUpdate()");
		if(this.currentUpdate==null){
			return;
		}
		GameRecord game = DataAccess.getCurrentGame();
		this.currentUpdate.setBalls(this.balls);
		this.currentUpdate.setStrikes(this.strikes);
		this.currentUpdate.setOuts(this.outs);
		this.currentUpdate.setInning(this.inning);
		// Top of the inning is stored as 0 and bottom as 1, the reverse of the boolean.
		this.currentUpdate.setTopInning(this.topInning?0:1);
		this.currentUpdate.setHomeScore(this.homeScore);
		this.currentUpdate.setVisitorScore(this.visitorScore);
		
		this.currentUpdate.setHomeLineupPositionAtBat(game.homeTeam.getCurrentBatterIndex());
		this.currentUpdate.setVisitorLineupPositionAtBat(game.visitorTeam.getCurrentBatterIndex());
		
		// onBase holds 0-based lineup positions with -1 for an empty base, so adding 1 stores an
		// empty base as 0 and the first batter as 1.
		this.currentUpdate.setLineupPosOnFirst(this.onBase[1]+1);
		this.currentUpdate.setLineupPosOnSecond(this.onBase[2]+1);
		this.currentUpdate.setLineupPosOnThird(this.onBase[3]+1);
		
		this.currentUpdate.setHomePitchCountBalls(game.homeTeam.getBallCount());
		this.currentUpdate.setHomePitchCountStrikes(game.homeTeam.getStrikeCount());
		this.currentUpdate.setVisitorPitchCountBalls(game.visitorTeam.getBallCount());
		this.currentUpdate.setVisitorPitchCountStrikes(game.visitorTeam.getStrikeCount());
		
		this.currentUpdate.setBatterHandedness(this.batterHandedness);
		this.currentUpdate.setPitcherHandedness(this.pitcherHandedness);
		StringBuilder courtesyRunnersString=new StringBuilder(512);
		// Stored as "key:value" pairs joined by ";". The order follows HashMap iteration, not the
		// order runners were added.
		for (Map.Entry<String,String> entry : this.courtesyRunners.entrySet()) {
			if(courtesyRunnersString.length()>0){
				courtesyRunnersString.append(";");
			}
			courtesyRunnersString.append(entry.getKey());
			courtesyRunnersString.append(":");
			courtesyRunnersString.append(entry.getValue());
		}
		this.currentUpdate.setCourtesyRunners(courtesyRunnersString.toString());
		game.saveUpdate(this.currentUpdate);
		Utility.log("after saveUpdate()");
		// A run tweet wins over a hit tweet when both happened. The flags are only cleared when a
		// tweet can be sent, so they carry over to a later update until tweeting is possible.
		if(TwitterWrapper.canTweet() && (this.hasHit || this.hasRun)){
			if(this.hasRun){
				game.sendRunTweet();
			}else{
				game.sendHitTweet();
			}
			this.hasHit=false;
			this.hasRun=false;
		}
		// Clearing the update makes any further endUpdate call a no-op until startUpdate opens a
		// new one.
		this.currentUpdate=null;

	}
	
	private int getCurrentBatterLineupPosition(){
		// The team's batter index is 1-based (endUpdate stores it as is, while base runners are
		// stored +1). This returns the 0-based position used in onBase.
		return DataAccess.getCurrentGame().getCurrentBattingTeam().getCurrentBatterIndex()-1;
	}
		
	private void incrementPitchCount(boolean ball,int amount){
		this.setHidden(R.id.pitchBaseball, true);
		TeamGameRecord team = DataAccess.getCurrentGame().getCurrentFieldingTeam();
		team.setPitchCount(team.getPitchCount()+amount);
		this.setText(R.id.pitchCount,team.getPitchCount()+"t");
		if(ball){
			team.setBallCount(team.getBallCount()+amount);
			this.setText(R.id.ballCount,team.getBallCount()+"b");
		}
		this.setText(R.id.strikeCount,team.getStrikeCount()+"s");
	}
	
	private void onWalk() {
		int batterLineupPos = this.getCurrentBatterLineupPosition();
		
		// Forced advances run from third base down, so each base is emptied before the runner
		// behind moves into it. The runner on third scores only with the bases loaded. The runner
		// on second moves only when first is occupied. For example, with runners on first and
		// third, the batter takes first, the runner on first goes to second, and the runner on
		// third stays.
		if(this.onBase[3]!=-1 && this.onBase[2]!=-1 && this.onBase[1]!=-1){
			// The event data is "1-based lineup position:base", where base 4 is home.
			this.addUpdateEvent("ADV", (this.onBase[3]+1)+":4", "");
			this.runnerScored(this.onBase[3]);
			this.onBase[3]=-1;
		}
		if(this.onBase[2]!=-1 && this.onBase[1]!=-1){
			this.onBase[3]=this.onBase[2];
			this.addUpdateEvent("ADV", (this.onBase[2]+1)+":3", "");
			this.onBase[2]=-1;
		}
		if(this.onBase[1]!=-1){
			this.onBase[2]=this.onBase[1];
			this.addUpdateEvent("ADV", (this.onBase[1]+1)+":2", "");
			this.onBase[1]=-1;
		}
		this.onBase[1]=batterLineupPos;

		// Checked after the batter is placed, so a bases-loaded walk can end the game.
		this.checkWalkOff();
	}
	
	private void runnerScored(int lineupPosition) {
		if(this.topInning){
			visitorScore++;
		}else{
			homeScore++;
		}
		hasRun=true;
	}
	/**
	 * A walk-off needs the bottom half of the scheduled inning or a later one, with home ahead.
	 */
	private boolean checkWalkOff(){
		GameRecord game = DataAccess.getCurrentGame();
		if(this.inning<game.inningsScheduled){
 			// Not yet the scheduled inning 
			return false;
		}
		if(game.isCurrentlyTopOfInning()){
			return false;
		}
		if(this.visitorScore>=this.homeScore){
			// Visitor score is equal or higher, no walk off
			return false;
		}
		// Otherwise, game over for real
		gameOver();
		return true;
	}

	private void gameOver(){
		// The game-end event gets an update of its own. It is saved before the end time is set and
		// the game is flushed.
		this.startUpdate();
		this.addUpdateEvent("GE", "", "");
		this.endUpdate();
		GameRecord game = DataAccess.getCurrentGame();
		game.sendGameEndTweet();
		game.endTime=Calendar.getInstance();
		game.flushToDatabase();
		this.showPostgameView(true);
	}	

	ProgressDialog progressDialog;
	Utility.StatsArchiverAsync statsArchiveWorker;
	
	@Override
	public void statsArchiveComplete(String message,int tag) {
		// Assumes the progress dialog that showPostgameView opened alongside the worker is still
		// set.
		this.progressDialog.dismiss();
		this.progressDialog=null;
		this.statsArchiveWorker=null;
	}
	
	protected void createProgressDialog(String message) {
    	this.progressDialog=new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(false);
    	this.progressDialog.show();
    }

	
	private void showPostgameView(boolean archive){
		this.setViewVisibility(R.id.lineupButton, View.GONE);
		this.setViewVisibility(R.id.btnPlayBall, View.GONE);
		this.setViewVisibility(R.id.exitButton, View.VISIBLE);
		this.hideFielderButtons(true);
		this.setGone(R.id.playerInfoScroller, false);
		this.setGone(R.id.pregameInstructions, true);
		this.playerInfoFlipper.setDisplayedChild(1);
		if(this.mainScroller.getDisplayedChild()!=0){
			this.mainScroller.setDisplayedChild(0);
		}
		this.setHidden(R.id.playerbar,true);
		this.setHidden(R.id.lblRuntime,false);
		this.setHidden(R.id.playSequenceLabel,true);
		this.setHidden(R.id.nextBallLocationButton,true);
		this.setHidden(R.id.backBallLocationButton,true);
		this.setHidden(R.id.ballHitStrength, true);
		this.setHidden(R.id.ballHitType, true);
		this.setGone(R.id.instructionsSubs, true);
		
		
		this.updateBoxscore();
		
		this.isGameOver=true;
		this.setHidden(R.id.instructions,false);
		this.setText(R.id.instructions,getString(R.string.game_over));
		
		this.hideMainButtons(true, false);
		this.setViewVisibility(R.id.scoringButtons, View.GONE);
		this.setViewVisibility(R.id.miscButton, View.GONE);

		this.hideBatterStats();
		this.hidePitchLocations();
		this.setHidden(R.id.pitchLocationView, true);
		
		this.setHidden(R.id.playerPositionsView, true);
		this.hideFielderNames=true;
		this.updateNamesVisibility();
		this.setEnabled(R.id.batterStatsButton, false);

		this.setHidden(R.id.infoBarScroller, false);
		this.setHidden(R.id.currentStateView, true);
		this.showFieldPositionView(false);		
		this.setHidden(R.id.baseball, true);
		this.setHidden(R.id.runnerFirstBaseButton, true);
		this.setHidden(R.id.runnerSecondBaseButton, true);
		this.setHidden(R.id.runnerThirdBaseButton, true);
		this.setHidden(R.id.rhBatterName,true);
		this.setHidden(R.id.rhBatterImage,true);
		this.setHidden(R.id.lhBatterName,true);
		this.setHidden(R.id.lhBatterImage,true);
		this.setHidden(R.id.rhSequence,true);
		this.setHidden(R.id.lhSequence,true);
		
		this.setDisplay();
		if(archive){
			// An existing dialog means an archive is already running, so a repeated call does not
			// start a second worker or summary record.
			if(this.progressDialog==null){
				// Create a record for the game summary
				DataAccess.getCurrentGame().saveGameSummary();
				// Launch the archiver
				statsArchiveWorker = new Utility.StatsArchiverAsync(this, 0, null);
				statsArchiveWorker.execute(DataAccess.getCurrentGame(),"Y");
				this.createProgressDialog(getString(R.string.archiving));
			}
		}
		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands a running archiver to the recreated activity across a configuration change.
		if(this.statsArchiveWorker!=null){
			return this.statsArchiveWorker;
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listener so a worker still running does not call back into a destroyed
		// activity.
		if(this.statsArchiveWorker!=null){
			this.statsArchiveWorker.setListener(null);
		}
	}
	
	public void setNewAtBatState(){
		this.setStartingPitchCount();
		// A coach-pitched at-bat has ended. Restore the pitcher from before the coach to the
		// fielding team, which is home in the top half.
		if(this.coachPitching){
			GameRecord game = DataAccess.getCurrentGame();
			this.coachPitching=false;
			String playerGuid = game.getPitcherBeforeCoach();
			PlayerGameRecord pitcher;
			TeamGameRecord fieldingTeam;
			if(topInning){
				pitcher=game.homeTeam.getPlayerByGuid(playerGuid);
				fieldingTeam=game.homeTeam;
			}else{
				pitcher=game.visitorTeam.getPlayerByGuid(playerGuid);
				fieldingTeam=game.visitorTeam;
			}
			game.getPlayerPitchCount(pitcher);
			DataAccess.getCurrentGame().getCurrentBattingTeam().nextBatter();
			// The at-bat is saved first. The counts below are then patched onto the game's current
			// update record.
			this.endUpdate();
			// Restore the previous pitcher's counts on the current update
			UpdateRecord newUpdate = DataAccess.getCurrentGame().currentUpdateRecord();
			if(topInning){
				newUpdate.setHomePitchCountBalls(pitcher == null ? 0 : pitcher.getBallCount());
				newUpdate.setHomePitchCountStrikes(pitcher == null ? 0 : pitcher.getStrikeCount());
			}else{
				newUpdate.setVisitorPitchCountBalls(pitcher == null ? 0 : pitcher.getBallCount());
				newUpdate.setVisitorPitchCountStrikes(pitcher == null ? 0 : pitcher.getStrikeCount());
			}
			
			game.homeTeam.setBallCount(newUpdate.getHomePitchCountBalls());
			// Team pitch count is rebuilt as balls + strikes from the update. For example, 20
			// balls and 35 strikes gives 55.
			game.homeTeam.setPitchCount(newUpdate.getHomePitchCountBalls()+newUpdate.getHomePitchCountStrikes());
			game.visitorTeam.setBallCount(newUpdate.getVisitorPitchCountBalls());
			game.visitorTeam.setPitchCount(newUpdate.getVisitorPitchCountBalls()+newUpdate.getVisitorPitchCountStrikes());
			
			// Need a new update here!
			this.startUpdate();
			// Data is "player guid:field position". Position 1 is the pitcher, the same slot read
			// for the pitch count alert.
			this.addUpdateEvent("SUBDEF", "", playerGuid+":1");
			this.endUpdate();
			
			fieldingTeam.updatePlayerAtFieldPosition(pitcher, 1);
			
			// Opens an update for checkEndInning to close when the substitution came on the final
			// out.
			if(this.outs==this.outsPerInning){
				// Need a new update here!
				this.startUpdate();
			}			
		}else{
			DataAccess.getCurrentGame().getCurrentBattingTeam().nextBatter();
		}
		this.checkEndInning();
		this.updateBoxscore();
	}
	
	private void checkEndInning() {
		Utility.log("BCL: checkEndInning() start");
		boolean isEndInning=false;
		this.playInputActive=false;
		// If advanceInning refuses, input stays inactive and none of the reset below runs.
		if(this.outs>=this.outsPerInning){
			if(!this.advanceInning()){
				return;
			}
			isEndInning=true;
		}
		this.needForceOutTouches=false;
		this.batterTargetBase=0;
		this.errFieldingAction="";

		// Reset the display to normal form
		this.setHidden(R.id.playerPositionsView, false);
		this.hideFielderNames=false;
		this.updateNamesVisibility();
		this.setHidden(R.id.baseball, true);
		this.setGone(R.id.instructions, true);
		this.showFieldPositionView(false);		
		this.hideMainButtons(false);
		int currentBatterLineupPos = this.getCurrentBatterLineupPosition();
		// Courtesy runner keys are 1-based lineup positions as strings. The batter now due up is
		// no longer on base, so his entry is dropped.
		this.courtesyRunners.remove(""+(currentBatterLineupPos+1));
		
		// The update is saved before the display is redrawn from the new state.
		this.endUpdate();
		this.setDisplay();
		this.hitLocationMode=0;
		// Hide then show forces the batter stats to refresh for the new batter.
		this.hideBatterStats();
		this.showBatterStats();
		if(isEndInning){
			DataAccess.getCurrentGame().sendEndInningTweet();
		}
		Utility.log("BCL: checkEndInning() end");
	}
	
	private void setPlayerOnBase(int buttonId, int nameLabelId, int lineupPos){
		String playerDisplayName;
		if(lineupPos==-1){
			this.setHidden(buttonId, true);
			this.setHidden(nameLabelId, true);
		}else{
			PlayerGameRecord player = this.getBattingTeamPlayer(lineupPos); 
			if(player!=null){
				playerDisplayName=player.getPlayerName();
				this.setButtonText(buttonId, player.getPlayerNumberForDisplay());
				this.setText(nameLabelId, playerDisplayName);
				this.setHidden(buttonId, false);
				this.setHidden(nameLabelId, false);
			}else{
				this.setHidden(buttonId, true);
				this.setHidden(nameLabelId, true);
			}
		}
	}
	
	private void setDisplay(){
		GameRecord game = DataAccess.getCurrentGame();
		
		this.updateBallStrikeDisplay();
		// Refresh the box score after a single strike or ball with no outs
		if((this.strikes==this.startingStrikes+1 && this.balls==this.startingBalls && this.outs==0)
				|| (this.strikes==this.startingStrikes && this.balls==this.startingBalls+1 && this.outs==0)){
			this.updateBoxscore();
		}
		this.setText(R.id.rhSequence,game.getCurrentBatterSequence());
		this.setText(R.id.lhSequence,game.getCurrentBatterSequence());
		
		this.setText(R.id.txtOuts,""+this.outs);
		this.setText(R.id.txtHomeScore,""+this.homeScore);
		this.setText(R.id.txtVisitorScore,""+this.visitorScore);
		
		this.setText(R.id.txtHomeLabel,game.getHomeTeamShortName());
		this.setText(R.id.txtVisitorLabel,game.getVisitorTeamShortName());
		
		this.setText(R.id.homeTeamLineupLabel, game.homeTeam.teamName);
		this.setText(R.id.visitorTeamLineupLabel, game.visitorTeam.teamName);
		this.setText(R.id.homeTeamDueupLabel, game.homeTeam.teamName);
		this.setText(R.id.visitorTeamDueupLabel, game.visitorTeam.teamName);
		this.updateInning();
		
		// After the game ends only the scoreboard and inning are refreshed. Player, base and pitch
		// count views are left as the postgame view set them.
		if(this.isGameOver){
			return;
		}
		this.showFieldingTeam();
		
		this.showBattingTeam();
		
		// Update pitcher/team ball/strike/pitch info
		TeamGameRecord team = game.getCurrentFieldingTeam();
		this.setText(R.id.pitchCount,team.getPitchCount()+"t");
		this.setText(R.id.ballCount,team.getBallCount()+"b");
		this.setText(R.id.strikeCount,team.getStrikeCount()+"s");
		
		TeamGameRecord homeTeam = game.homeTeam;
		
		this.setText(R.id.homePitchCount,homeTeam.getPitchCount()+"t");
		this.setText(R.id.homeBallCount,homeTeam.getBallCount()+"b");
		this.setText(R.id.homeStrikeCount,homeTeam.getStrikeCount()+"s");
		
		TeamGameRecord visitorTeam = game.visitorTeam;
		
		this.setText(R.id.visitorPitchCount,visitorTeam.getPitchCount()+"t");
		this.setText(R.id.visitorBallCount,visitorTeam.getBallCount()+"b");
		this.setText(R.id.visitorStrikeCount,visitorTeam.getStrikeCount()+"s");
		
		this.showScheduledPlayers();
		
		this.setPlayerOnBase(R.id.runnerFirstBaseButton,R.id.fieldRunnerFirstName, this.onBase[1]);
		this.setPlayerOnBase(R.id.runnerSecondBaseButton,R.id.fieldRunnerSecondName, this.onBase[2]);
		this.setPlayerOnBase(R.id.runnerThirdBaseButton,R.id.fieldRunnerThirdName, this.onBase[3]);
		
		// The fielding team: home pitches in the top half.
		TeamGameRecord oppTeam = topInning ? game.homeTeam : game.visitorTeam;
 		
		String alertMessage = "";
		// Alerts only when the count equals a level exactly and differs from the count seen on the
		// last redraw, so redrawing at the same count does not alert again. For example, with a
		// level of 50, going from 49 to 50 alerts once. A level of 0 turns the check off. If both
		// levels match, the second message is used.
		if(this.pitchCountWarning1>0 && oppTeam.getPitchCount()==this.pitchCountWarning1 && this.homePitchCountWarning1!=oppTeam.getPitchCount()){
			alertMessage="Pitch Count Warning";
		}
		this.homePitchCountWarning1=oppTeam.getPitchCount();
		
		if(this.pitchCountWarning2>0 && oppTeam.getPitchCount()==this.pitchCountWarning2 && this.homePitchCountWarning2!=oppTeam.getPitchCount()){
			alertMessage="Pitch Count Alert";
		}
		this.homePitchCountWarning2=oppTeam.getPitchCount();

		if (alertMessage.length()>0){
			// Alert: the fielding team has reached a warning level of pitches
			PlayerGameRecord oppPitcher=oppTeam.getPlayerAtFieldPosition(1);
			String pitcherName =  oppPitcher!=null ? oppPitcher.getPlayerName() : "The pitcher";
			new AlertDialog.Builder(this)
			.setMessage(pitcherName+" has thrown "+oppTeam.getPitchCount()+" pitches")
			.setPositiveButton(this.getString(R.string.ok), null)
			.show();
		}
		
		this.setUndoRedo();
		
		
	}
	
	public void setPrePitchMode(){
		String pref = Utility.getPreference(AppDelegate.KEY_PRE_PITCH, "NO");
		// The preference defaults to "NO" and is compared without regard to case.
		if(pref.equalsIgnoreCase("YES")){
			this.prePitch=true;
			this.setText(R.id.pitchInstructions, this.getString(R.string.prepitch_instructions));
		}else{
			this.prePitch=false;
			this.setText(R.id.pitchInstructions, this.getString(R.string.postpitch_instructions));
		}
	}
	
	public void updateNamesVisibility(){
		Utility.log("updateNamesVisibility()");
		String pref = Utility.getPreference(AppDelegate.KEY_SHOW_NAMES, "YES");
		// A "NO" preference always hides names. Otherwise visibility follows hideFielderNames.
		if(pref.equalsIgnoreCase("NO")){
			this.setHidden(R.id.viewFielderNames, true);
		}else{
			this.setHidden(R.id.viewFielderNames, this.hideFielderNames);
		}
	}
	
	private void updateInning(){
		GameRecord game = DataAccess.getCurrentGame();
		boolean isOver = game.hasEnded();
		boolean currentlyTop = game.isCurrentlyTopOfInning();
		// 11, 12 and 13 take "th". Other innings take a suffix from the last digit, so 21 gives
		// "21st" and 22 gives "22nd".
		String addIndicator=this.inning==11 ? "th" : this.inning%10==1?"st":this.inning==12 ? "th" : this.inning%10==2?"nd":this.inning==13?"th" :this.inning%10==3?"rd":"th";
		String txtInning= isOver ? "Final" : this.getString(currentlyTop ? R.string.uparrow : R.string.downarrow)+this.inning+addIndicator;
		this.setText(R.id.txtInning, txtInning);
	}
	private void updateBoxscore(){
		GameRecord game = DataAccess.getCurrentGame();
		String boxscoreString = game.getBoxScore();
		// Columns are runs, hits, errors, left on base, then one per inning. Each is
		// "home:visitor".
		String[] columns=boxscoreString.split(",");
		if(columns.length==0){
			return;
		}
		// Shows the scheduled innings or as many as the score string holds, whichever is more,
		// capped at 20.
		int maxInnings=game.inningsScheduled;
		if(maxInnings<columns.length-4){
			maxInnings=columns.length-4;
		}
		// The box score table holds at most 20 innings
		int safetyMax=20;
		if(maxInnings>safetyMax){
			maxInnings=safetyMax;
		}
		((TextView)this.findViewById(R.id.vName)).setText(game.visitorTeam.teamName);
		((TextView)this.findViewById(R.id.hName)).setText(game.homeTeam.teamName);
		TableLayout tl = (TableLayout)this.findViewById(R.id.boxscoreTable);
		
		// Each inning beyond the shown count has two table columns, at indexes 2i-1 and 2i. For
		// example, with 7 innings the pairs for i = 7 to 19 are collapsed, which is columns 13
		// through 38.
		for(int i=maxInnings;i<safetyMax;i++){
			int tn=(i*2);
			tl.setColumnCollapsed(tn-1, SHOULD_HIDE_EXTRA_INNINGS);	
			tl.setColumnCollapsed(tn, SHOULD_HIDE_EXTRA_INNINGS);			
		}
		for(int i=0;i<maxInnings;i++){
			// The string may hold fewer innings than are shown, so cells past its end keep their
			// old text.
			if(i+4>=columns.length){
				break;
			}
			String[] runs = columns[i + 4].split(":");
			// Inning cells are found by tags "v1".."v20" and "h1".."h20".
			TextView vRunsCell = (TextView) tl.findViewWithTag("v" + (i + 1));
			if(vRunsCell!=null){
				vRunsCell.setText(runs[1]);
			}
			TextView hRunsCell = (TextView) tl.findViewWithTag("h" + (i + 1));
			if(hRunsCell!=null){
				hRunsCell.setText(runs[0]);
			}
		}

		String[] runsCol = columns[0].split(":");
		((TextView)this.findViewById(R.id.vR)).setText(runsCol.length>1 ? runsCol[1] : "");
		((TextView)this.findViewById(R.id.hR)).setText(runsCol.length>0 ? runsCol[0] : "");

		((TextView)this.findViewById(R.id.txtVisitorScore)).setText(runsCol.length>1 ? runsCol[1] : "");
		((TextView)this.findViewById(R.id.txtHomeScore)).setText(runsCol.length>0 ? runsCol[0] : "");
		
		this.updateInning();
		int outs = game.getCurrentOuts();
		((TextView)this.findViewById(R.id.txtOuts)).setText(isGameOver ? "-" : (outs>2?"":""+outs));

		
		// Missing totals leave both the visitor and home cells blank.
		String[] hitsCol = columns.length>1 ? columns[1].split(":") : "".split(":");
		((TextView)this.findViewById(R.id.vH)).setText(hitsCol.length>1 ? hitsCol[1] : "");
		((TextView)this.findViewById(R.id.hH)).setText(hitsCol.length>0 ? hitsCol[0] : "");
		
		String[] errCol = columns.length>2 ? columns[2].split(":") : "".split(":");
		((TextView)this.findViewById(R.id.vE)).setText(errCol.length>1 ? errCol[1] : "");
		((TextView)this.findViewById(R.id.hE)).setText(errCol.length>0 ? errCol[0] : "");
		
		String[] lobCol = columns.length>3 ? columns[3].split(":") : "".split(":");
		((TextView)this.findViewById(R.id.vL)).setText(lobCol.length>1 ? lobCol[1] : "");
		((TextView)this.findViewById(R.id.hL)).setText(lobCol.length>0 ? lobCol[0] : "");
	}

}
