package com.cybero.iscore;

import android.util.Log;

public class ScorecardBox {
	
	private StringBuilder pitches = new StringBuilder(16);
	private String touches;
	private String touchPrefix;
	private boolean areTouchesForRunner;
	
	private boolean isEndInning;
	
	private boolean isBatterChange;
	private boolean isPitcherChange;
	
	private int rbi;
	
	private int batterNumber;
	private int inning;
	
	private int outNumber;

	private String atFirstHow;
	private int atFirstBy;
	private String atFirstTouches;
	
	private String atSecondHow;
	private int atSecondBy;
	private String atSecondTouches;
	
	private String atThirdHow;
	private int atThirdBy;
	private String atThirdTouches;
	
	private String atHomeHow;
	private int atHomeBy;
	private String atHomeTouches;
	
	private String outAtFirstHow;
	private String outAtFirstTouches;
	
	private String outAtSecondHow;
	private int outAtSecondBy;
	private String outAtSecondTouches;
	
	private String outAtThirdHow;
	private int outAtThirdBy;
	private String outAtThirdTouches;
	
	private String outAtHomeHow;
	private int outAtHomeBy;
	private String outAtHomeTouches;	
	
	private boolean didSetLocation;
	private double xHitLocation;
	private double yHitLocation;
	
	private boolean didSetHitType;
	private int hitStrength;
	private int hitType;

	private StringBuilder textFirstBase;
	private StringBuilder textSecondBase;
	private StringBuilder textThirdBase;
	private StringBuilder textHomeBase;

	private boolean inParkHomerun;
	
	private boolean didStrikeoutLooking =  false;
	private boolean didStrikeoutSwinging = false;
	
	/*
	 * Constructor
	 */
	public ScorecardBox(String ballsAndStrikes, int playerNumber, int inningNumber) {
		
		if (ballsAndStrikes != null) {  
			this.pitches.append(ballsAndStrikes);
		}
		
		this.batterNumber = playerNumber;
		this.inning = inningNumber;
		
		this.textFirstBase =  new StringBuilder(16);
		this.textSecondBase = new StringBuilder(16);
		this.textThirdBase = new StringBuilder(16);
		this.textHomeBase = new StringBuilder(16);
		
	} // End constructor
	
	/*
	 * Set touch prefix
	 */
	public void setTouchPrefix(String prefix) {
		
		this.touchPrefix = prefix;
		
	}  // End setTouchPrefix
	
	
	/*
	 * Set Touches
	 */
	private void setTouches(String t) {
		
		this.touches = t;
		
	}  // End setTouches
	
	
	/*
	 * Get Touches
	 */
	private String getTouches() {
		
		return this.touches;
		
	}  // End getTouches
	
	/*
	 * Add a pitch
	 */
	public void addPitch(String pitchResult) {
		
		this.pitches.append(pitchResult);
		
	}  // End addPitch
	
	/*
	 * Set batter number
	 */
	public void setBatterNumber(int p) {
		
		this.batterNumber = p;
		
	}  // End setBatterNumber
	
	/*
	 * Get batter number
	 */
	public int getBatterNumber() {
		
		return this.batterNumber;
		
	}  // End getBatterNumber
	
	/*
	 * Set inning
	 */
	public void setInning(int i) {
		
		this.inning = i;
		
	}  // End setInning
	
	/*
	 * Get inning
	 */
	public int getInning() {
		
		return this.inning;
		
	}  // End getInning
	
	/*
	 * Set strikeout looking
	 */
	public void setStrikeoutLooking() {
		
		this.didStrikeoutLooking = true;
		
	}  // End setStrikeoutLooking
	
	/*
	 * Set strikeout swinging
	 */
	public void setStrikeoutSwinging() {
		
		this.didStrikeoutSwinging = true;
		
	}  // End setStrikeoutSwinging
	
	/*
	 * Set walk
	 */
	public void setWalk() {
		
		this.atFirstHow = "BB";
		
	} // End setWalk

	
	/*
	 * Set intentional walk
	 */
	public void setIntentionalWalk() {
		
		this.atFirstHow = "IW";
		
	} // End setIntentionalWalk
	
	
	/*
	 * Set dropped third strike wild pitch
	 */
	public void setDroppedThirdStrikeWildPitch() {
		
		this.atFirstHow = "WPS";
		
	} // End setDroppedThirdStrikeWildPitch
	
	/*
	 * Set dropped third strike passed ball
	 */
	public void setDroppedThirdStrikePassedBall() {
		
		this.atFirstHow = "DRTS";

	} // End setDroppedThirdStrikePassedBall
	
	/*
	 * Set dropped third strike batter out
	 */
	public void setDroppedThirdStrikeBatterOut(String touches) {
		
		this.outAtFirstHow = "DRTO";
		
		if (touches != null) {
			this.outAtFirstTouches = touches;
		}
		
	} // End setDroppedThirdStrikeBatterOut
	
	/*
	 * Set out skipped batter
	 */
	public void setOutSkippedBatter() {
		
		this.outAtFirstHow = "SKIPOUT";
		this.setTouches("SKIPOUT");
		
	}  // End setOutSkippedBatter
	
	/*
	 * Set skipped batter
	 */
	public void setSkippedBatter() {
		
		this.outAtFirstHow = "SKIP";
		this.setTouches("SKIP");
		
	}  // End setSkippedBatter
	
	
	/*
	 * Set tie breaker runner
	 */
	public void setTieBreakerRunner(int baseRunner) {
		
		// baseRunner 2 marks first and second as tie-breaker bases, and 3 marks all three.
		this.atFirstHow = "TB";
		if (baseRunner > 1) {
			this.atSecondHow = "TB";
		}
		if (baseRunner > 2) {
			this.atThirdHow = "TB";
		}
						
	}  // End setTieBreakerRunner
	
	
	/*
	 * Set bunt single
	 */
	public void setBuntSingle() {
		
		this.atFirstHow = "BT";
		
	} // End setBuntSingle
	
	
	/*
	 * Set single
	 */
	public void setSingle() {
		
		this.atFirstHow = "1B";
		
	} // End setSingle
	
	
	/*
	 * Set double
	 */
	public void setDouble() {
		
		this.atFirstHow = "2B";
		this.atSecondHow = "2B";
		
	} // End setDouble
	
	/*
	 * Set triple
	 */
	public void setTriple() {
		
		this.atFirstHow = "3B";
		this.atSecondHow = "3B";
		this.atThirdHow = "3B";
		
	} // End setTriple
	
	
	/*
	 * Set homerun
	 */
	public void setHomerun() {
		
		this.atFirstHow = "HR";
		this.atSecondHow = "HR";
		this.atThirdHow = "HR";
		this.atHomeHow = "HR";
		
	} // End setHomerun
	
	/*
	 * Set in-park homerun
	 */
	public void setHomerunInPark() {
		
		this.atFirstHow = "HR";
		this.atSecondHow = "HR";
		this.atThirdHow = "HR";
		this.atHomeHow = "HR";
		
		this.inParkHomerun = true;
		
	} // End setHomerunInPark
	
	
	/*
	 * Set runner advanced
	 */
	public void setRunnerAdvanced(int base, int by, String how, String touchesString) {
		
		// Walks the bases from first upward and records this advance on the target base and on
		// every lower base that is still empty. For example, base 3 on an empty box sets first,
		// second and third to the same how, by and touches. If a base on the way is already set,
		// the method returns and stops all higher bases too. The only exception is a sacrifice fly
		// or sacrifice bunt advance, which may overwrite that base.
		boolean advForBattedOut = (how == "SF" || how == "SACBT");

		// Base 1 is always considered here. A higher target fills first only while first is empty.
		if (base == 1 ||
		    (base > 1 && this.atFirstHow == null)) {
			
			if (this.atFirstHow != null && !advForBattedOut) {
				return;
			}
			
			this.atFirstHow = how;
			this.atFirstBy = by;
			this.atFirstTouches = touchesString;
				
		} // End if
		
		if (base == 2 ||
		    (base > 2 && this.atSecondHow == null)) {
			
			if (this.atSecondHow != null && !advForBattedOut) {
				return;
			}
			
			this.atSecondHow = how;
			this.atSecondBy = by;
			this.atSecondTouches = touchesString;
		
		} // End if
		
		if (base == 3 ||
		    (base > 3 	&& this.atThirdHow == null)) {
			
			if (this.atThirdHow != null && !advForBattedOut) {
				return;
			}
			
			this.atThirdHow = how;
			this.atThirdBy = by;
			this.atThirdTouches = touchesString;
			
		} // End if
		
		// Home is written only when it is the target, because no higher base can pass through it.
		if (base == 4) {
											
			if (this.atHomeHow != null && !advForBattedOut) {
				return;
			}
			
			this.atHomeHow = how;
			this.atHomeBy = by;
			this.atHomeTouches = touchesString;
			
		} // End if	
		
	}  // End setRunnerAdvanced
	
	
	/*
	 * Set stolen base
	 */
	public void setStolenBase(int base, int by) {
		this.setRunnerAdvanced(base, by, "SB", null);
	}  // end setStolenBase
	
	/*
	 * Advanced by wild pitch
	 */
	public void advancedByWildPitch(int base, int by) {
		this.setRunnerAdvanced(base, by, "WP", null);
	}  // end advancedByWildPitch

	/*
	 * Advanced by passed ball
	 */
	public void advancedByPassedBall(int base, int by) {
		this.setRunnerAdvanced(base, by, "PB", null);
	}  // end advancedByPassedBall

	/*
	 * Set out number
	 */
	public void setOutNumber(int number) {
		
		this.outNumber = number;
		
	}  // End setOutNumber

	/*
	 * Add RBI
	 */
	public void addRBI() {
		
		this.rbi++;
		
		// RBI is kept between 0 and 4 here; setRBI stores its value unchecked, and draw caps it at
		// 4 again.
		if (this.rbi > 4) {
			this.rbi = 4;
		}

	}  // End addRBI

	
	/*
	 * Remove RBI
	 */
	public void removeRBI() {
		
		this.rbi--;
		
		if (this.rbi < 0) {
			this.rbi = 0;
		}

	}  // End removeRBI

	
	/*
	 * Set RBI
	 */
	public void setRBI(int rbi) {
		
		this.rbi = rbi;

	}  // End setRBI
	
	
	/*
	 * Set out at base
	 */
	public void setOutAtBase(int base, int by, String how, String touches) {

		// Moves the out one base forward when the runner already holds the given base. For
		// example, base 2 with second already set records the out at third. Base 0 and base 4 pass
		// through unchanged, so base 0 records no out field at all.
		int activeBase = base;
		
		if (activeBase == 1) {
			if (this.atFirstHow == null) {
				activeBase = 1;
			} else {
				activeBase = 2;
			}
		} else if (activeBase == 2) {
			if (this.atSecondHow == null) {
				activeBase = 2;
			} else {
				activeBase = 3;
			}			
		} else if (activeBase == 3) {
			if (this.atThirdHow == null) {
				activeBase = 3;
			} else {
				activeBase = 4;
			}			
		}
		
		// The out at first keeps no "by" value; only the higher bases store one.
		if (activeBase == 1) {
			
			this.outAtFirstHow = how;
			this.outAtFirstTouches = touches;
			
		}
		
		if (activeBase == 2) {
			
			this.outAtSecondHow = how;
			this.outAtSecondBy = by;
			this.outAtSecondTouches = touches;
												
		} 
		
		if (activeBase == 3) {
			
			this.outAtThirdHow = how;
			this.outAtThirdBy = by;
			this.outAtThirdTouches = touches;
					
		} 
		
		if (activeBase == 4) {
			
			this.outAtHomeHow = how;
			this.outAtHomeBy = by;
			this.outAtHomeTouches = touches;
					
		} 
		
		// Any base below the out that is still empty is marked "ADV" with the same "by". A runner
		// put out at third therefore shows first and second as reached.
		if (activeBase > 1 && this.atFirstHow == null) {
			this.atFirstHow = "ADV";
			this.atFirstBy = by;
		}

		if (activeBase > 2 && this.atSecondHow == null) {
			this.atSecondHow = "ADV";
			this.atSecondBy = by;
		}

		if (activeBase > 3 && this.atThirdHow == null) {
			this.atThirdHow = "ADV";
			this.atThirdBy = by;
		}
		
		
	}
	
	
	/*
	 * Set assigned error
	 */
	public void setAssignedError(String touches) {
		
	}
	
	
	/*
	 * Set fly out
	 */
	public void setFlyOut(String touches) {
		
		this.outAtFirstHow = "FO";
		if (touches != null) {
			this.setTouches(touches);
		}
		
		this.touchPrefix = "F";
		

	}  // End setFlyOut
	
	/*
	 * Set ground out
	 */
	public void setGroundOut(String touches) {
		
		/*
		 * Unassisted plays (no "-" in the touches) are prefixed with "U".
		 */
		
		this.outAtFirstHow  = "G";	
		
		if (touches != null) {				
			
			// indexOf > 0 treats touches with no dash, or only a leading dash, as unassisted. For
			// example, "3" becomes "U3" and "6-3" stays as is.
			boolean assistedPlay = (touches.indexOf("-") > 0);
			if (!assistedPlay) {
				touches = "U"+touches;
			}
			
			this.setTouches(touches);
								   
		} // End if

	}  // End setGroundOut
	
	/*
	 * Set caught stealing
	 */
	public void setCaughtStealing(int base, int by, String touches)  {
		this.setOutAtBase(base, by, "CS", touches);
	}  // end setCaughtStealing
	

	/*
	 * Set picked off
	 */
	public void setPickedOff(int base, int by, String touches)  {
		// Marks the touches as belonging to the runner, so draw leaves them out of the centre of
		// the diamond.
		this.areTouchesForRunner = true;
		// Passes base+1, so the out lands one base past the base the runner was picked off from.
		this.setOutAtBase(base+1, by, "PK", touches);
	}  // end setPickedOff
	

	/*
	 * Set runner interference
	 */
	public void setRunnerInterference(int base, int by)  {

		if (base == 0) {
			this.setTouches("RI");
		}
		this.setOutAtBase(base, by, "RIR", null);
		
	}  // end setRunnerInterference
	
	/*
	 * Set running other
	 */
	public void setRunningOther(int base, int by) {			
		this.setOutAtBase(base, by, "LBPR", null);
	}  // end setRunningOther

	
	/*
	 * Set hesitate
	 */
	public void setHesitate(int base, int by) {			
		this.setOutAtBase(base, by, "LBPR", null);
	}  // end setHesitate
	
	
	/*
	 * Set passed runner
	 */
	public void setPassedRunner(int base, int by) {			
		this.setOutAtBase(base, by, "LBPR", null);
	}  // end setPassedRunner


	/*
	 * Set running offensive interference
	 */
	public void setRunningOffensiveInterference(int base, int by) {
		this.setOutAtBase(base, by, "LBPR", null);
	}  // end setRunningOffensiveInterference
	

	/*
	 * Set left base path
	 */
	public void setLeftBasePath(int base, int by) {			
		this.setOutAtBase(base, by, "LBPR", null);
	}  // end setLeftBasePath

	
	/*
	 * Set bunt for out
	 */
	public void setBuntForOut(String touches) {
		
		this.outAtFirstHow = "BTO";
		
			if (touches != null) {
				this.setTouches(touches);
			}
		
	}  // End setBuntForOut
	
	
	/*
	 * Set sac fly
	 */
	public void setSacFly(String touches) {
		
		this.outAtFirstHow = "SF";
		
		if (touches != null) {
			this.setTouches(touches);
		}
		
		this.touchPrefix = "SF";	
		
	}  // End setSacFly
	
	
	/*
	 * Set sac fly with error
	 */
	public void setSacFlyWithError(String touches) {
		
		// Clearing the flag lets draw show the "SF" prefix with the touches in the centre.
		this.areTouchesForRunner = false;
		this.atFirstHow = "E";
				
		if (touches != null) {
			this.setTouches(touches);
		}
		
		this.touchPrefix = "SF";
		
	}  // End setSacFlyWithError
	

	/*
	 * Set sac bunt safe error
	 */
	public void setSacBuntSafeError(String touches) {		
						
		this.areTouchesForRunner = false;
		this.atFirstHow = "E";
		
		// Null touches become "" for the centre text, but atFirstTouches below still receives the
		// null as given.
		if (touches != null) {
			this.setTouches(touches);
		} else {
			this.setTouches("");
		}
		this.atFirstTouches = touches;
		this.touchPrefix = "SH";
		
	}  // End setSacBuntSafeError
	
	
	/*
	 * Set sac bunt safe
	 */
	public void setSacBuntSafe(String touches) {		
						
		this.areTouchesForRunner = false;
		this.atFirstHow = "SACBT";
		
		if (touches != null) {
			this.setTouches(touches);
		}
		this.touchPrefix = "SH";
		
	}  // End setSacBuntSafe
	
	/*
	 * Set sac bunt 
	 */
	public void setSacBunt(String touches) {		
		
		this.outAtFirstHow = "SACBT";
				
		if (touches != null) {
			this.setTouches(touches);
		}
		this.touchPrefix = "SAC";
		
	}  // End setSacBunt	
	
	
	/*
	 * Set catcher interference
	 */
	public void setCatcherInterference() {

		this.atFirstHow = "CI";
		
	} // End setCatcherInterference
	
	/*
	 * Set ground rule double
	 */
	public void setGroundRuleDouble() {

		this.atFirstHow = "GRD";
		this.atSecondHow = "GRD";
		
	} // End setGroundRuleDouble
	
	
	/*
	 * Set hit by pitch
	 */
	public void setHitByPitch() {

		this.atFirstHow = "HBP";
		
	} // End setHitByPitch
	
	
	/*
	 * Set line drive
	 */
	public void setLineDrive(String touches) {

		this.outAtFirstHow = "LD";
		
		if (touches != null) {
			this.setTouches(touches);
		}
		
	} // End setLineDrive
	
	/*
	 * Set infield fly
	 */
	public void setInfieldFly(String touches) {

		this.outAtFirstHow = "IF";
		this.setTouches("IFR");
		
	} // End setInfieldFly
	
	
	/*
	 * Do append text
	 */
	public void doAppendText(StringBuilder sb, String text) {
		
		// Entries on one base pile up as a comma-separated list, for example "P12, C7".
		if (sb.length() > 0) {
			sb.append(", ");
		}
		sb.append(text);
		
	} // End doAppendText
	
	/*
	 * Set base text
	 */
	public void setBaseText(int base, String text) {
		
		if (base == 1) {
			this.doAppendText(this.textFirstBase, text);
		} 
		
		if (base == 2) {
			this.doAppendText(this.textSecondBase, text);
		} 
		
		if (base == 3) {
			this.doAppendText(this.textThirdBase, text);
		} 
		
		if (base == 4) {
			this.doAppendText(this.textHomeBase, text);
		} 
		
	} // End setBaseText
	
	
	/*
	 * Set pinch runner
	 */
	public void setPinchRunner(int base, int jersey) {

		this.setBaseText(base, "P"+jersey);
		
	}  // End setPinchRunner
	
	
	/*
	 * Set courtesy runner
	 */
	public void setCourtesyRunner(int base, int jersey) {
		
		// A jersey of -1 prints "C?" instead of a number.
		if (jersey == -1) {
			this.setBaseText(base, "C?");
		} else {
			this.setBaseText(base, "C"+jersey);
		}
		
	}  // End setCourtesyRunner
	
	/*
	 * Set fielder's choice
	 */
	public void setFieldersChoice() {

		this.atFirstHow = "FC";
		
	}  // End setFieldersChoice
	

	/*
	 * Set out by fielder's choice
	 */
	public void setOutByFieldersChoice(int base, int by, String touches) {		
		// Runner touches are kept out of the centre text, the same as for a pick-off.
		this.areTouchesForRunner = true;
		this.setOutAtBase(base, by, "FC", touches);
	}  // End setOutByFieldersChoice
	

	/*
	 * Set hit strength
	 */
	public void setHitStrength(int strength, int type)  {
		
		this.didSetHitType = true;
		this.hitStrength = strength;
		this.hitType = type;
		
	}  // end setHitStrength
	

	/*
	 * Set hit location
	 */
	public void setHitLocation(double x, double y)  {
		
		this.didSetLocation = true;
		this.xHitLocation = x; 
		this.yHitLocation = y;
		
	}  // end setHitLocation
	
	
	/*
	 * Determine which base the runner is on
	 */
	public int baseRunnerIsOn() {
					
		// Checks from third downward, so the highest base reached wins. Home is not counted, and 0
		// means the batter reached no base.
		if (this.atThirdHow != null) {
			return 3;
		}

		if (this.atSecondHow != null) {
			return 2;
		}			

		if (this.atFirstHow != null) {
			return 1;
		} 
		
		return 0;
		
	} // End baseRunnerIsOn
	
	/*
	 * Set force out
	 */
	public void setForceOut(int onBase, int by) {
		
		// If the given base is not past the base the runner has
		// already reached, record the out on the next base instead.
		int runnerBase = this.baseRunnerIsOn();
		
		int fromBase = onBase;
		
		// Example: the runner holds second and onBase is 1, so the out is recorded at third.
		if (onBase <= runnerBase) {
			fromBase = runnerBase+1;
		}
				
		this.setOutAtBase(fromBase, by, "FOR", null);
		
	}  // End setForceOut
	
	
	/*
	 * Set tag out
	 */
	public void setTagOut(int onBase, int by, String touches)  {
		
		// If the given base is not past the base the runner has
		// already reached, record the out on the next base instead.
		int runnerBase = this.baseRunnerIsOn();
		
		int fromBase = onBase;
		
		// Same rule as the force out: an out at or below the runner's base moves to the base after
		// it.
		if (onBase <= runnerBase) {
			fromBase = runnerBase+1;
		}
				
		this.setOutAtBase(fromBase, by, "TOR", touches);
		
	}  // End setTagOut
	

	/*
	 * Set out by fan interference
	 */
	public void setOutByFanInterference() {
		this.outAtFirstHow = "FANINT";
		this.setTouches("FANINT");

	}  // End setOutByFanInterference
	/*
	 * Set thrown bat for out
	 */
	public void setOutByThrownBat() {
		this.outAtFirstHow = "THRBAT";
		this.setTouches("THRBAT");

	}  // End setOutByThrownBat
	/*
	 * Set offensive interference for out
	 */
	public void setOutByOffensiveInterference() {
		this.outAtFirstHow = "OFFINT";
		this.setTouches("OFFINT");

	}  // End setOutByOffensiveInterference
	/*
	 * Set other for out
	 */
	public void setOutByBatterOther() {
		this.outAtFirstHow = "BOTHEROUT";
		this.setTouches("BOTHEROUT");

	}  // End setOutByBatterOther
	
	/*
	 * Set out of order for out
	 */
	public void setOutByOutofOrder() {
		this.outAtFirstHow = "OUTOFORDER";
		this.setTouches("OUTOFORDER");

	}  // End setOutByOutofOrder
	
	/*
	 * Set out of box for out
	 */
	public void setOutByOutofBox() {
		this.outAtFirstHow = "OUTOFBOX";
		this.setTouches("OUTOFBOX");

	}  // End setOutByOutofBox
	
	/*
	 * Set hit by ball
	 */
	public void setHitByBall(int base, int by)  {
		
		if (base == 0) {
			this.setTouches("HBB");
		}
		
		this.setOutAtBase(base, by, "HBBR", null);
		
	}  // End setHitByBall
	
	
	/*
	 * Set missed base
	 */
	public void setMissedBase(int base, int by)  {
		
		this.setOutAtBase(base, by, "MISS", null);
		
	}  // End setMissedBase
	
	
	/*
	 * Set left base early
	 */
	public void setLeftBaseEarly(int base, int by)  {
		
		this.setOutAtBase(base, by, "LBER", null);
		
	}  // End setLeftBaseEarly
	
	
	/*
	 * Advanced by defensive indifference
	 */
	public void advanceOnDefensiveIndifference(int base, int by) {
		this.setRunnerAdvanced(base, by, "DI", null);	
	}  // End advanceOnDefensiveIndifference
	
	
	/*
	 * Advanced by throw
	 */
	public void advanceOnTheThrow(int base, int by) {
		this.setRunnerAdvanced(base, by, "OTT", null);	
	}  // End advanceOnTheThrow
	/*
	 * Advance on ball out of play
	 */
	public void advanceOnBallOutOfPlay(int base, int by) {
		
		this.setRunnerAdvanced(base, by, "OOP", null);
			
	}  // End advanceOnBallOutOfPlay
		

	/*
	 * Set advanced by balk
	 */
	public void advancedByBalk(int base, int by) {
		this.setRunnerAdvanced(base, by, "BK", null);	
	}  // End advancedByBalk

	
	/*
	 * Advance on throwing error
	 */
	public void advanceOnError(int base, int by, String touches) {
		
		// Check for the batter
		if (base == 1 && this.atFirstHow != null) {
			return;
		}			
		
		this.setRunnerAdvanced(base, by, "RE", touches);
		
	}  // End advanceOnError
	
	
	/*
	 * Advance on defensive interference
	 */
	public void advanceOnDefensiveInterference(int base, int by, String touches) {
		
		// Check for the batter
		if (base == 1 && this.atFirstHow != null) {
			return;
		}			

		this.setRunnerAdvanced(base, by, "DEFINT", touches);
	}  // End advanceOnDefensiveInterference
	

	/*
	 * On base by error
	 */
	public void onBaseByError(int base, String touches) {
		
		// The touches go with the "E" label at first, not into the centre text, so the centre
		// drawing is switched off.
		this.areTouchesForRunner = true;
		this.atFirstHow = "E";
				
		if (touches != null) {
			this.atFirstTouches = touches;
		}		
		
	}  // End onBaseByError

	
	/*
	 * Advance by batter
	 */
	public void advanceByBatter(int base, int by) {
		
		// Check if base already implies advancement
		if (base == 1 && this.atFirstHow != null) {
			return;
		}			
		// Check if base already implies advancement
		if (base == 2 && this.atSecondHow != null) {
			return;
		}			
		// Check if base already implies advancement
		if (base == 3 && this.atThirdHow != null) {
			return;
		}			

		// Check if base already implies advancement
		if (base == 4 && this.atHomeHow != null) {
			return;
		}			
		
		this.setRunnerAdvanced(base, by, "ADV", null);
		
	}  // End advanceByBatter
	
	/*
	 * Set end inning
	 */
	public void setEndInning() {
		
		this.isEndInning = true;
		
	} // End setEndInning
	
	
	/*
	 * Set held up
	 */
	public void setHeldUp(int base, int by) {
		
		// Check if base already implies advancement
		if (base == 1 && this.atFirstHow != null) {
			return;
		}			
		// Check if base already implies advancement
		if (base == 2 && this.atSecondHow != null) {
			return;
		}			
		// Check if base already implies advancement
		if (base == 3 && this.atThirdHow != null) {
			return;
		}			

		// Check if base already implies advancement
		if (base == 4 && this.atHomeHow != null) {
			return;
		}			
		
		this.setRunnerAdvanced(base, by, "ADV", null);
		
	}  // End setHeldUp
	
	/*
	 * Set pitcher change
	 */
	public void setPitcherChange() {
		
		this.isPitcherChange = true;
		
	} // End setPitcherChange
	
	/*
	 * Set batter change
	 */
	public void setBatterChange() {
		
		this.isBatterChange = true;
		
	} // End setBatterChange


	/*
	 * Draw self
	 */
	public void draw(ScorecardContext context, int column) {
		
		double tempValue;
		
		// Null fields are replaced with "" in the object itself, so later code and later draws
		// never see null here.
		if (this.touchPrefix == null) {
			this.touchPrefix = "";
		}
		
		if (this.touches == null) {
			this.touches = "";
		}
		
		Scorecard parent = context.scorecard;
		
		double inningWidth = parent.INNING_WIDTH();
		
		// Truncate anything after a colon in the touches
		try {
			if (this.touches.indexOf(':') >= 0) {
				this.touches = this.touches.substring(0, this.touches.indexOf(':'));
			}
		} catch (Exception e) {
			
		} // End try
		
		try {
			if (this.atFirstTouches.indexOf(':') >= 0) {
				this.atFirstTouches = this.atFirstTouches.substring(0, this.atFirstTouches.indexOf(':'));
			}
		} catch (Exception e) {
			
		} // End try
	
		try {
			if (this.atSecondTouches.indexOf(':') >= 0) {
				this.atSecondTouches = this.atSecondTouches.substring(0, this.atSecondTouches.indexOf(':'));
			}
		} catch (Exception e) {
			
		} // End try
		
		try {
			if (this.atThirdTouches.indexOf(':') >= 0) {
				this.atThirdTouches = this.atThirdTouches.substring(0, this.atThirdTouches.indexOf(':'));
			}
		} catch (Exception e) {
			
		} // End try
	
		try {
			if (this.atHomeTouches.indexOf(':') >= 0) {
				this.atHomeTouches = this.atHomeTouches.substring(0, this.atHomeTouches.indexOf(':'));
			}
		} catch (Exception e) {
			
		} // End try
		
		// Box bounds
		double playerHeight = parent.PLAYER_HEIGHT();

		// The page y axis grows upward, so the box runs from min_y at the top down to max_y.
		// Example: batter 3 with playerHeight 40 gives min_y = PAGE_TOP - 98.
		double min_y = parent.PAGE_TOP() - 18 - (this.batterNumber - 1) * playerHeight;  // y-axis line at top of box
		
		// Example: inningWidth 50, inning 2 and column 1 give min_x = 180 + 50 + 50 = 280.
		double min_x = 180.0 + ((this.inning - 1) * inningWidth) + (column * inningWidth);  // starting x-axis for the row
		double max_x = min_x + inningWidth;  // ending x-axis value for the row
		double max_y = min_y - playerHeight;  // ending y-axis for the row
		
		// The grid indexes are zero-based: inning 2 with column 1 fills column 2, and batter 1
		// fills row 0.
		parent.setBoxFilled((this.inning - 1) + column, this.batterNumber - 1, 1);
		
		// Default font size
		context.setFontSize(7);

		/*
		 * Text coordinates for strikes and balls
		 */
		double x_text_start;
		double y_text_start; 

		int currentFouls = 0;
		int currentStrikes = 0;
		int currentBalls = 0;
		
		// Walk through pitch results
		for (int i=0; i < this.pitches.length(); i++) {
		    
			char pitchResult = this.pitches.charAt(i);
			
			/*
			 * A foul with fewer than two strikes counts as a strike.
			 * Fouls with two strikes are only tallied as fouls.
			 */
			
			// Either way we must know if it's a foul
			boolean isFoul = (pitchResult == 'F');
			
			// The substitution counts the foul as a strike, while isFoul keeps the original result
			// so its box can be shaded orange instead of red.
			if ((currentStrikes < 2) && (pitchResult == 'F')) {   // Substitute strike for foul if there are fewer than two strikes
	        	pitchResult = 'S';
	        }
			
	        /*
	         *  If this IS a foul pitch
	         *  Record it and move on
	         */
	        if (pitchResult == 'F') {
	        	currentFouls++;
	        } else {
	        	
	        	/*
	        	 * Get pitch number text and initialize text position
	        	 */
	            String coordinateText = Integer.toString(i + 1);			            

	            x_text_start = 0;
	            y_text_start = 0;
	            boolean showPitchNumber = false;
		            
	            /*
	             * Determine the X and Y coordinate of the text if it's a strike
	             */
        	    if ((pitchResult == 'S') || (pitchResult == 'L')) {
        	    	
        	    	// Only the first two strikes are drawn; a third strike and any pitch after it
        	    	// gets no number.
        	    	if (currentStrikes < 2) {
                	
	        	    	currentStrikes++;

	        	    	// Set the starting x value according to the number of strikes
	        	    	x_text_start = max_x - (7 * (3 - currentStrikes));
	        	    	x_text_start += 2;  // Bump it over so it's not too close to the left font line
	        	    	
	        	    	// Add one point to the y value because we're so close to the line
	        	    	y_text_start = max_y + 7 + 1;
	        	    	showPitchNumber = true;

		            	if (pitchResult == 'S') {  // Only swinging strikes get the shaded box
		            		
		            		if (isFoul) {
				                context.setFillColor(1, 0.65, 0.0, 0.35);
		            		} else {
				                context.setFillColor(1.0, 0, 0, 0.25);	                		
						    }
		            		
			                context.drawFillRect(max_x - (7 * (3 - currentStrikes)), max_y + 7, 7, 7);		                	
			                // The fill is reset to black, so the pitch number drawn next is not
			                // tinted.
			                context.setFillColor(0, 0, 0, 1);		                	
		            	}
		            	
        	    	}
        	    	
        	    } else if (pitchResult == 'B') {
        	    	
        	    	// Only three balls have slots: ball 1 at max_x - 21, ball 2 at max_x - 14,
        	    	// ball 3 at max_x - 7.
        	    	if (currentBalls < 3) {
                	
        	    		currentBalls++;
        	    		tempValue = 7;
        	    		x_text_start = max_x - (tempValue*(4-currentBalls));
        	    		x_text_start += 2;  // Bump it over so it's not too close to the left font line
        	    		
        	    		// Add one point to the y value because we're so close to the line
        	    		y_text_start = max_y + 1;
        	    		showPitchNumber = true;
        	    	}
        	    	
        	    }
		    	 
		    	// If we've got that number covered, then go ahead and draw it
				if (showPitchNumber) {
					context.showTextAtPoint(x_text_start, y_text_start, coordinateText, 0);		            		        					
				}
						  
	        } // End if (pitchResult == ...)
	        
		} // End do for each pitch (i)
				
		if (currentFouls > 0) {
			
			String foulOutput;

        	// One to four fouls are drawn as that many 'x' marks; five or more are shown as a
        	// count, for example "F: 6".
        	if (currentFouls < 5) {
        		
        		foulOutput = "xxxxxxxxxxxxxxx".substring(0, currentFouls);
        		
        	} else {
        		foulOutput = "F: " + currentFouls;
        	}
        	
			context.showTextAtPoint(min_x + 3, max_y + 2, foulOutput, 0);		            					
						
		} // End if
		
		// The diamond is centred horizontally in the box after setting aside 9 points.
		double x_point = ((max_x - min_x - 9)/2);
		
		/*
		 * Center point
		 */
		double centerX = min_x + 2.25 + (x_point - 1);
		double baseLineY = max_y + 9 + 2.25;

		/*
		 * Distance from the center of the diamond to each base
		 */
		double baseOffset = ((max_y + ((min_y - max_y)/2) + 2.25 + 5 - baseLineY)/2);
		double centerY = baseLineY + baseOffset;

		/*
		 * 1st Base X coordinate
		 */
		double firstBaseX = centerX + baseOffset;

		/*
		 * Automatic adjustments
		 */
		firstBaseX -= 2;
		
		/*
		 * 2nd Base Y coordinate
		 */
		double secondBaseY = centerY + baseOffset;

		/*
		 * Automatic adjustments
		 */
		secondBaseY -= 1;
		
		/*
		 * 3rd Base X coordinate
		 */
		double thirdBaseX = centerX - baseOffset;

		/*
		 * Automatic adjustments
		 */
		thirdBaseX += 1;
		
		/*
		 * Home Y Coordinate
		 */
		double homeY = centerY - baseOffset;
		// The small shifts on each base pull the corners of the diamond slightly inward.
		homeY += 1;
		
		// draw the connecting lines if they should be drawn (i.e. Homeruns show that the player was advanced to certain bases
		// all the way to Home).
			
		/*
		 * Default drawing color is blue
		 */
		context.setStrokeColor(0, 0, 1, 1);
		context.setFillColor(0, 0, 1, 1);
		context.setLineWidth(2);

		
		/*
		 * Play activity
		 */
		if ((this.atFirstHow == "BB") || (this.atFirstHow == "IW"))  parent.m_walksInning[this.inning]++;
		if (this.didStrikeoutLooking || this.didStrikeoutSwinging || (this.atFirstHow == "WPS") || (this.atFirstHow == "DRTS") || (this.outAtFirstHow == "DRTO")) parent.m_strikeoutsInning[this.inning]++;
		if (this.isHit(this.atFirstHow)) parent.m_hitsInning[this.inning]++;
		if (this.atHomeHow != null) parent.m_runsInning[this.inning]++;
		
		if (this.atFirstHow != null) {
			
			if (this.atFirstHow == "TB") {
				// Purple marks tie-breaker runners and, further down, substitutions.
				context.setStrokeColor(0.6, 0.19607843137254902, 0.8, 1);				
				context.setFillColor(0.6, 0.19607843137254902, 0.8, 1);
				context.drawLine(centerX, homeY, firstBaseX, centerY);
				context.setStrokeColor(0, 0, 1, 1);				
				context.setFillColor(0, 0, 1, 1);
			} else {
				context.setStrokeColor(0, 0, 1, 1);
				context.setFillColor(0, 0, 1, 1);				
				context.drawLine(centerX, homeY, firstBaseX, centerY);
			}
			context.MACRO_SET_SAFE_TEXT();
			
			// Extra-base hits print no label at first, because the label belongs on the furthest
			// base reached.
			if (this.atFirstHow == "2B" ||
				this.atFirstHow == "3B" ||
				this.atFirstHow == "HR" || 
				this.atFirstHow == "GRD") {
				
				// Do nothing
				
			} else if (this.atFirstHow == "SACBT") {

				context.showTextAtPoint(max_x - 14, (max_y + 14) + 2, "Sac", 0);
				
			} else if ((this.atFirstHow == "CI") || 
					   (this.atFirstHow == "BT") || 
					   (this.atFirstHow == "OTT") || 
					   (this.atFirstHow == "BB") || 
					   (this.atFirstHow == "IW") || 					   
					   (this.atFirstHow == "1B") || 
					   (this.atFirstHow == "FC") || 
					   (this.atFirstHow == "HBP") ){

				context.showTextAtPoint(max_x - 14, (max_y + 14) + 2, this.displayText(this.atFirstHow), 0);					
				
			} else if (this.atFirstHow == "TB") {

				if (this.atSecondHow != "TB") {    // Only draw the TB if the batter isn't still running
					context.setStrokeColor(0.6, 0.19607843137254902, 0.8, 1);				
					context.setFillColor(0.6, 0.19607843137254902, 0.8, 1);
					context.showTextAtPoint(max_x - 14, (max_y + 14) + 2, this.atFirstHow, 0);
					context.MACRO_SET_SAFE_TEXT();
				}
							
			} else if (this.atFirstHow == "WPS") {

				context.showTextAtPoint(max_x - 14, (max_y + 14) + 2, "D3WP", 0);
				
			} else if (this.atFirstHow == "DRTS") {

				context.showTextAtPoint(max_x - 14, (max_y + 14) + 2, "D3PB", 0);
			
			} else if (this.atFirstHow == "E") {
				
				context.showTextAtPoint(max_x - 14, (max_y + 14) + 2, "E" + (this.atFirstTouches == null ? "" : this.atFirstTouches), 0);

			} else {
				
				Log.d("ScorecardBox", "UNHANDLED atFirstHow="+this.atFirstHow);
				
			}
			
		} // End if
		
		// Each base segment is drawn only when that base has a way recorded, so the drawn path
		// follows how far the runner got.
		if (this.atSecondHow != null) {
			
			if (this.atSecondHow == "TB") {
				context.setStrokeColor(0.6, 0.19607843137254902, 0.8, 1);				
				context.setFillColor(0.6, 0.19607843137254902, 0.8, 1);
				context.drawLine(firstBaseX, centerY, centerX, secondBaseY);
				context.setStrokeColor(0, 0, 1, 1);				
				context.setFillColor(0, 0, 1, 1);
			} else {
				context.setStrokeColor(0, 0, 1, 1);
				context.setFillColor(0, 0, 1, 1);				
				context.drawLine(firstBaseX, centerY, centerX, secondBaseY);
			}			
			context.MACRO_SET_SAFE_TEXT();
			
			// Triples and home runs leave second unlabelled, because the label is shown further
			// on.
			if (this.atSecondHow == "3B" ||
				this.atSecondHow == "HR") {
				
				// Do nothing
				
			} else if (this.atSecondHow == "2B" ||
					   this.atSecondHow == "DI" ||
					   this.atSecondHow == "GRD") {

				context.showTextAtPoint(centerX + 3, secondBaseY, this.atSecondHow, 0);
								
			} else if (this.atSecondHow == "TB") {
								
				if (this.atThirdHow != "TB") {    // Only draw the TB if the batter isn't still running
					context.setStrokeColor(0.6, 0.19607843137254902, 0.8, 1);				
					context.setFillColor(0.6, 0.19607843137254902, 0.8, 1);
					context.showTextAtPoint(centerX + 3, secondBaseY, this.atSecondHow, 0);
					context.MACRO_SET_SAFE_TEXT();
				} 
				
			} else if ((this.atSecondHow == "OTT") || 
					   (this.atSecondHow == "SB") || 
					   (this.atSecondHow == "WP") ||
					   (this.atSecondHow == "PB") ||
					   (this.atSecondHow == "BK")){
	
				// The label is the abbreviation plus the batter number that caused the advance,
				// for example "SB4".
				context.showTextAtPoint(centerX + 3, secondBaseY, this.displayText(this.atSecondHow) + this.atSecondBy, 0);
				
			} else if (this.atSecondHow == "ADV") {
				
				context.showTextAtPoint(centerX + 3, secondBaseY, "AB" + this.atSecondBy, 0);				
			
			} else if (this.atSecondHow == "RE") {

				String s = "";
				s += this.atSecondTouches == null ? "" : this.atSecondTouches;				
				context.showTextAtPoint(centerX + 3, secondBaseY, "E" + s, 0);

			} else {
				
				Log.d("ScorecardBox", "UNHANDLED atSecondHow="+this.atSecondHow);
				
			}

		} // End if
		
		if (this.atThirdHow != null) {
			
			if (this.atThirdHow == "TB") {
				context.setStrokeColor(0.6, 0.19607843137254902, 0.8, 1);				
				context.setFillColor(0.6, 0.19607843137254902, 0.8, 1);
				context.drawLine(centerX, secondBaseY, thirdBaseX, centerY);
				context.setStrokeColor(0, 0, 1, 1);				
				context.setFillColor(0, 0, 1, 1);
			} else {
				context.setStrokeColor(0, 0, 1, 1);
				context.setFillColor(0, 0, 1, 1);				
				context.drawLine(centerX, secondBaseY, thirdBaseX, centerY);
			}
			context.MACRO_SET_SAFE_TEXT();
			
			if (this.atThirdHow == "HR") {
				
				// Do nothing
				
			} else if ((this.atThirdHow == "3B") || 
					   (this.atThirdHow == "DI")) {

				context.showTextAtPoint(thirdBaseX - 4, centerY + 7, this.atThirdHow, 0);

			} else if (this.atThirdHow == "TB") {

				context.setStrokeColor(0.6, 0.19607843137254902, 0.8, 1);				
				context.setFillColor(0.6, 0.19607843137254902, 0.8, 1);
				context.showTextAtPoint(thirdBaseX - 4, centerY + 7, this.atThirdHow, 0);
				context.MACRO_SET_SAFE_TEXT();
								
			} else if ((this.atThirdHow == "OTT") || 
					   (this.atThirdHow == "SB") || 
					   (this.atThirdHow == "WP") ||
					   (this.atThirdHow == "PB") ||
					   (this.atThirdHow == "BK")) {

				context.showTextAtPoint(min_x + 2, secondBaseY, this.displayText(this.atThirdHow) + this.atThirdBy, 0);
				
			} else if (this.atThirdHow == "ADV") {

				context.showTextAtPoint(min_x + 2, secondBaseY, "AB" + this.atThirdBy, 0);

			} else if (this.atThirdHow == "RE") {				

				String s = "";
				s += this.atThirdTouches == null ? "" : this.atThirdTouches;				
				context.showTextAtPoint(min_x + 2, secondBaseY, "E" + s, 0);

			} else {
				
				Log.d("ScorecardBox", "UNHANDLED atThirdHow="+this.atThirdHow);
				
			}

		} // End if
		
		// Reaching home closes the diamond and fills it: solid for a home run, half-transparent
		// for any other way home.
		if (this.atHomeHow != null) {
			
			context.setStrokeColor(0, 0, 1, 1);
			context.setFillColor(0, 0, 1, 1);				
			
			// Connect 3rd base to home
			context.drawLine(thirdBaseX, centerY, centerX, homeY);
			
			// Use a lighter fill unless it's a home run
			if (this.atHomeHow != "HR") {
				context.setFillColor(0, 0, 1, 0.5);
			}
						
			// Fill in the diamond
			context.beginPath();
			// A clear stroke keeps the fill from redrawing the blue edges.
			context.setStrokeColor(0, 0, 0, 0);
			context.moveTo(centerX, homeY);                    // Bottom vertex starting here
			context.lineTo(firstBaseX, centerY);               // Right vertex
			context.lineTo(centerX, secondBaseY);              // Top vertex	
			context.lineTo(thirdBaseX, centerY);               // Left vertex
			context.lineTo(centerX, homeY);                    // Bottom vertex	
			context.fillPath();

			context.setStrokeColor(0, 0, 1, 1);
			context.setFillColor(0, 0, 1, 1);

			if (this.atHomeHow == "HR") {					
				context.MACRO_SET_SAFE_TEXT();
				context.showTextAtPoint(thirdBaseX - 5, centerY - 12, "HR", 0);
			} 
			
			double yOffset = centerY - 16;
			
			if (this.atHomeHow != "HR") {
					
				if (this.atHomeHow == "DI") {

					context.showTextAtPoint(min_x + 2, yOffset, this.atHomeHow, 0);
					
				} else if ((this.atHomeHow == "SB") || 
						 (this.atHomeHow == "WP") || 
						 (this.atHomeHow == "PB") ||
						 (this.atHomeHow == "BK")) {

					context.MACRO_SET_SAFE_TEXT();
					context.showTextAtPoint(min_x + 2, yOffset, this.atHomeHow + this.atHomeBy, 0);

				} else if ((this.atHomeHow == "ADV") || 
						 (this.atHomeHow == "HLD")) {

					context.MACRO_SET_SAFE_TEXT();
					context.showTextAtPoint(min_x + 2, yOffset, "AB"+this.atHomeBy, 0);

				} else if (this.atHomeHow == "RE") {

					String s = "";
					s += this.atHomeTouches == null ? "" : this.atHomeTouches;				
					context.showTextAtPoint(min_x + 2, yOffset, "E" + s, 0);

				} else {
					
					Log.d("ScorecardBox", "UNHANDLED atHomeHow="+this.atHomeHow);
					
				}

			} // End if
			
		} // End if	
				
		// So exactly how many RBI dots do we show?
		if (this.rbi > 0) {
			
			// Change color
			context.setStrokeColor(0, 0, 1, 1);
			context.setFillColor(0, 0, 1, 1);
			
			// A value from setRBI is capped here before dots are drawn, and the cap is stored.
			if (this.rbi > 4) this.rbi = 4;
			
			// One dot per RBI
			for (int i = 0; i < this.rbi; i++) {
				
		        context.beginPath();
		        // Up to four 3-point dots, spaced 5 points apart along the top edge.
		        context.addEllipseInRect(min_x + 3 + (i * 5), min_y - 5, 3, 3);
		        context.fillPath();
		        
			} // End for
			
		} // End if
		
		context.MACRO_SET_OUT_COLOR();
		
		// Draw a backwards K to show strikeout looking
		if (this.didStrikeoutLooking) {
			
			context.drawLine(centerX+2, secondBaseY + 4, centerX+2, secondBaseY - 4);
			context.drawLine(centerX+2, secondBaseY - 1, centerX - 3, secondBaseY + 4);
			context.drawLine(centerX+2, secondBaseY + 1, centerX - 3, secondBaseY - 4);
		}
		
		
		// Draw a K to show strikeout swinging
		if (this.didStrikeoutSwinging) {
			
			context.drawLine(centerX-2, secondBaseY + 4, centerX-2, secondBaseY - 4);
			context.drawLine(centerX-2, secondBaseY - 1, centerX + 3, secondBaseY + 4);
			context.drawLine(centerX-2, secondBaseY + 1, centerX + 3, secondBaseY - 4);
		}
		
		if (this.outAtFirstHow != null) {
			
			if (this.outAtFirstTouches == null) {
				this.outAtFirstTouches = "";
			}
			
			if (this.outAtFirstHow == "RIR" ||
				this.outAtFirstHow == "HBBR" ||
				this.outAtFirstHow == "LBPR" ||
				this.outAtFirstHow == "DRTO") {
				
				context.MACRO_SET_OUT_COLOR();
				context.showTextAtPoint(max_x - 14, (max_y + 14) + 2, this.outAtFirstHow, 0);
				
			} else if (this.outAtFirstHow == "LBER") {
				
				this.outAtSecondHow = "LBER";
				
			} // End if 
								
		} // End if
		
		if (this.outAtSecondHow != null) {
			
			if (this.outAtSecondTouches == null) {
				this.outAtSecondTouches = "";
			}					
			
			// Draw out at second
			context.MACRO_SET_OUT_COLOR();
			
			// The out line runs from first base to halfway along the first-to-second edge, with a
			// short slash across its end.
			double lineOffset = baseOffset/2;
			
			double tempX = centerX+lineOffset;
			double tempY = centerY+lineOffset;
			
			context.drawLine(firstBaseX, centerY, tempX, tempY); 
			context.drawLine(tempX+2, tempY+2, tempX-2, tempY-2); 
			
			String outReasonText = "";
			
			// Fielded outs show the play code plus the touches, while running outs show the code
			// plus the batter number.
			if ((this.outAtSecondHow == "FC") || 
					(this.outAtSecondHow == "RD") || 
					(this.outAtSecondHow == "PK") ||
					(this.outAtSecondHow == "TOR")){
				
				outReasonText = this.displayText(this.outAtSecondHow) + this.outAtSecondTouches;
				
			} else if ((this.outAtSecondHow == "HBBR") || 
					(this.outAtSecondHow == "RIR") || 
					(this.outAtSecondHow == "LBPR") ||
					(this.outAtSecondHow == "LBER") ||
					(this.outAtSecondHow == "CS") ||
					(this.outAtSecondHow == "FOR")){

				outReasonText = this.outAtSecondHow + this.outAtSecondBy;
				
			} else {
				
				Log.d("ScorecardBox", "UNHANDLED outAtSecondHow: "+this.outAtSecondHow);
				
			}
			
			context.showTextAtPoint(centerX + 3, secondBaseY, outReasonText, 0);

		} // End if
		
		if (this.outAtThirdHow != null) {
			
			if (this.outAtThirdTouches == null) {
				this.outAtThirdTouches = "";
			}					
			
			// Draw out at third
			context.MACRO_SET_OUT_COLOR();
			double lineOffset = baseOffset/2;
			
			double tempX2 = centerX - lineOffset; 
			double tempY2 = centerY + lineOffset; 
			
			context.drawLine(centerX, secondBaseY, tempX2, tempY2);
			context.drawLine(tempX2-2, tempY2+2, tempX2+2, tempY2-2);

			String outReasonText = "";
			
			if ((this.outAtThirdHow == "PK") || 
				(this.outAtThirdHow == "FC") || 
				(this.outAtThirdHow == "RD") ||
				(this.outAtThirdHow == "TOR")){
				
				outReasonText = this.displayText(this.outAtThirdHow) + this.outAtThirdTouches;
				
			} else if ((this.outAtThirdHow == "HBBR") || 
					(this.outAtThirdHow == "RIR") || 
					(this.outAtThirdHow == "LBPR") ||
					(this.outAtThirdHow == "LBER") ||
					(this.outAtThirdHow == "CS") ||
					(this.outAtThirdHow == "FOR")){

				outReasonText = this.outAtThirdHow + this.outAtThirdBy;
				
			} else {
				
				Log.d("ScorecardBox", "UNHANDLED outAtThirdHow: "+this.outAtThirdHow);
				
			}
			
			context.showTextAtPoint(min_x + 2, secondBaseY, outReasonText, 0);

		} // End if
		
		if (this.outAtHomeHow != null) {
			
			if (this.outAtHomeTouches == null) {
				this.outAtHomeTouches = "";
			}
			
			double lineOffset = baseOffset/2;
			
			double tempX2 = centerX - lineOffset;
			double tempY2 = centerY - lineOffset;
			
			context.MACRO_SET_OUT_COLOR();
			context.drawLine(thirdBaseX, centerY, tempX2, tempY2);

			String outReasonText = "";
			
			if ((this.outAtHomeHow == "PK") || 
				(this.outAtHomeHow == "FC") || 
				(this.outAtHomeHow == "RD") ||
				(this.outAtHomeHow == "TOR")){
				
				outReasonText = this.displayText(this.outAtHomeHow) + this.outAtHomeTouches;
				
			} else if ((this.outAtHomeHow == "HBBR") || 
					(this.outAtHomeHow == "RIR") || 
					(this.outAtHomeHow == "LBPR") ||
					(this.outAtHomeHow == "LBER") ||
					(this.outAtHomeHow == "CS") ||
					(this.outAtHomeHow == "FOR")){

				outReasonText = this.outAtHomeHow + this.outAtHomeBy;
				
			} else {
				
				Log.d("ScorecardBox", "UNHANDLED outAtHomeHow: "+this.outAtHomeHow);
				
			}		

			context.showTextAtPoint(thirdBaseX - 5, centerY - 12, outReasonText, 0);

		} // End if
		
		// If this is a pop fly, change the prefix to P
		if (this.touchPrefix != null && this.touchPrefix.equals("F")) {
			if (this.hitType == 2) {
				this.touchPrefix = "P";
			}
		}
		
		int textSize = 10;
		
		// Touches that belong to a runner are not printed in the centre.
		if (!this.areTouchesForRunner) {			
			if ((this.touches != null) || (this.touchPrefix != null)) {
				
				if (this.outAtFirstHow == "SKIP") {
					context.MACRO_SET_SKIP_COLOR();					
				}
				
				// "SAC" is printed above the touches. "SH" prints only the prefix, and every other
				// case joins prefix and touches on one line.
				if (this.touchPrefix.equals("SAC")) {
					// Prefix above, touches below
					context.setFontSize(12);
					context.showTextAtPoint(centerX, secondBaseY+6, this.touchPrefix, 1);						
					context.showTextAtPoint(centerX, secondBaseY-7, this.touches, 1);
					context.setFontSize(7);
				} else {
					
					String t = this.touchPrefix+((this.touches != null && !this.touchPrefix.equals("SH")) ? this.touches : "");
					
					int dx = t.length();
					
					// Longer text gets a smaller font: 1-3 characters use 12, 4 use 11, 5 use 10,
					// 6 or more use 9. For example, "F8" is drawn at 12.
					if (dx < 4) textSize = 12; 
					else if (dx < 5) textSize = 11; 
					else if (dx < 6) textSize = 10; 
					else textSize = 9;

					context.setFontSize(textSize);
					context.showTextAtPoint(centerX, secondBaseY+6, t, 1);		
					context.setFontSize(7);
				}
							
				context.MACRO_SET_OUT_COLOR();					

			}
		} // End if
		
		context.setFontSize(7);
				
		// If there is an out, draw a small circle in the top right corner
		if (this.outNumber != 0) {
			
			double circleX = (max_x - 8);
			double circleY = (min_y - 8);
			
			context.fillCircle(circleX, circleY, 4);
			
			context.setStrokeColor(1, 1, 1, 1);
			context.setFillColor(1, 1, 1, 1);				

			context.showTextAtPoint(circleX + 0.5, circleY - 2.5, "" + this.outNumber, 1);
			context.setLineWidth(0.5);
			
		} // End if
		
		context.MACRO_SET_OUT_COLOR();
		
		// Draw end-inning mark
		if (this.isEndInning) {
			
			context.setLineWidth(1);
			// The end-of-inning mark is a short diagonal through the bottom-right corner of the
			// box.
			context.drawLine(max_x - 3, max_y - 3, max_x + 3, max_y + 3);
			
		} // End if
		
		/*
		 * Substitution markers
		 */
		context.setLineWidth(2);
		context.setStrokeColor(0.6, 0.19607843137254902, 0.8, 1);
		context.setFillColor(0.6, 0.19607843137254902, 0.8, 1);

		// The first box of the game never shows a pitcher change mark.
		boolean isFirstBatterInFirstInning = ((this.inning == 1) && (this.batterNumber == 1));
		
		////
		//// Do we change the pitcher
		////
		
		if ((this.isPitcherChange) && (!isFirstBatterInFirstInning)) {
			
			double startX = min_x;
			double startY = min_y;
			double endX = max_x;
			double endY = min_y;
			double undoOffset = 2;
						
			// A pitcher change is a line along the top edge with an x at each end; a batter change
			// is the same along the left edge.
			context.drawLine(startX, startY, endX, endY);
			context.drawLine(startX-undoOffset, startY - undoOffset, startX+undoOffset, startY + undoOffset);
			context.drawLine(startX-undoOffset, startY + undoOffset, startX+undoOffset, startY - undoOffset);
			context.drawLine(endX-undoOffset, endY - undoOffset, endX+undoOffset, endY + undoOffset);
			context.drawLine(endX-undoOffset, endY + undoOffset, endX+undoOffset, endY - undoOffset);
			
			
		} // End if
		
		////
		//// Do we change just the batter
		////

		if (this.isBatterChange) {
						
			double startX = min_x;
			double startY = min_y;
			double endX = min_x;
			double endY = max_y;
			double undoOffset = 2;
						
			context.drawLine(startX, startY, endX, endY);
			context.drawLine(startX-undoOffset, startY - undoOffset, startX+undoOffset, startY + undoOffset);
			context.drawLine(startX-undoOffset, startY + undoOffset, startX+undoOffset, startY - undoOffset);
			context.drawLine(endX-undoOffset, endY - undoOffset, endX+undoOffset, endY + undoOffset);
			context.drawLine(endX-undoOffset, endY + undoOffset, endX+undoOffset, endY - undoOffset);

		} // End if
		

		// Without a hit type, strength 1 is used, which draws the hit line 2 points wide. No hit
		// type letter is printed.
		if (!this.didSetHitType) {
			
			this.hitStrength = 1;
			this.hitType = 1;
			
		} // End if
		
	
		/*
		 * Draw location of hit?
		 */
		if (this.didSetLocation) {					
			
			// Green is used when the batter reached first, red otherwise.
			if (this.atFirstHow != null) {
				context.setStrokeColor(0, 0.5, 0, 0.25);
				context.setFillColor(0, 0.5, 0, 0.25);
			} else {
				context.setStrokeColor(1.0, 0, 0, 0.25);
				context.setFillColor(1.0, 0, 0, 0.25);
			}
			context.setLineWidth(1.5);

			// The stored hit position is scaled into the diamond. Example: baseOffset 8 maps x 80
			// to 4 points and y 162 to 15 points above home.
			double hitX = this.xHitLocation * baseOffset/160;
			double hitY = this.yHitLocation * (baseOffset*2 - 1)/162;
			
			// Strength 0 draws 1 point wide, strength 2 draws 3 points, and any other value draws
			// 2 points.
			if (this.hitStrength == 0) {
				context.setLineWidth(1);
			} else {
				if (this.hitStrength == 2) {
					context.setLineWidth(3);
				} else {
					context.setLineWidth(2);
				}				
			}
			context.drawLine(centerX, homeY, centerX + hitX, homeY + hitY);
			context.setLineWidth(1);
			context.fillCircle(centerX + hitX, homeY + hitY, 3);
			
		} // End if 
		
		if (this.didSetHitType && this.hitType >= 0) {
			
			String hitTypeText = "";

			context.MACRO_SET_HIT_TYPE_TEXT();

			// Type 0 is "G", 2 is "P", 3 is "F", and any other type is "L".
			if (this.hitType == 0) {
				hitTypeText = "G";
			} else if (this.hitType == 2) {
				hitTypeText = "P";
			} else if (this.hitType == 3) {
				hitTypeText = "F";
			} else {
				hitTypeText = "L";
			}
			
			context.showTextAtPoint(centerX + 3, homeY - 2, hitTypeText, 0);

			context.setFontSize(7);
			
		} // End if 
		
		/*
		 * Put text on official scorer base
		 */
		context.MACRO_SET_BASE_TEXT();
		
		if (this.textFirstBase.length() > 0) {
			context.showTextAtPoint(max_x - 14, (max_y + 21) + 2, this.textFirstBase.toString(), 0);
		}

		if (this.textSecondBase.length() > 0) {
			context.showTextAtPoint(centerX, secondBaseY + 9, this.textSecondBase.toString(), 1);
		}

		if (this.textThirdBase.length() > 0) {
			context.showTextAtPoint(min_x + 2, secondBaseY - 9, this.textThirdBase.toString(), 0);
		}
		
		// The stroke, fill and width are left at black and 1 for whatever draws next.
		context.setLineWidth(1);
		context.setStrokeColor(0, 0, 0, 1);
		context.setFillColor(0, 0, 0, 1);

		
	} // End draw
	
	/*
	 * Display text translator
	 */
	private String displayText(String text) {
		
		String result;
		
		// A null code gives an empty label, so the label concatenations in draw never print
		// "null".
		if (text == null) {
			result = "";
		} else if (text == "OTT") {
			result = "OT";
		} else if (text == "TOR") {
			result = "TO";
		} else {
			result = text;
		}
		
		return result;
		
	} //End displayText
	/*
	 * Is a hit
	 */
	public boolean isHit(String hows) {
		
		if  ((hows == "BT") ||
			(hows == "1B") || 
			(hows == "2B") ||
			(hows == "3B") ||
			(hows == "HR")||
			(hows == "GRD")) {
			
			return true;
			
		} else {
			
			return false;
			
		}
	
	}
	
} // end class scorecardbox
