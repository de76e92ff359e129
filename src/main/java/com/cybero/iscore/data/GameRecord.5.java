package com.cybero.iscore.data;
import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

public class GameRecord extends LeagueMember implements Utility.ExportListener {
	int currentUpdateIndex;
	public String guid;
	ArrayList<UpdateRecord> updateList;

	/**
	 * Fills the given list with one HashMap per half-inning, holding the half-inning,
	 * its hits, its runs, the errors of the fielding team and the runners left on base.
	 */
	public void getInningRecap(ArrayList<HashMap<String, Object>> inningRecapInfo) {
		HashMap<String, String> existingErrors = new HashMap<String, String>();

		//--- recap of innings
		int[] homescore = new int[200];
		int[] awayscore = new int[200];
		int[] bottomlobcount = new int[200];
		int[] toplobcount = new int[200];
		int[] toperrors = new int[200];
		int[] bottomerrors = new int[200];
		int errornumber;
		int[] basenumber = new int[4];
		boolean addperson = false;
		boolean gameended = false;

		// Reset every inning slot so that unplayed innings read as -1 and have no LOB or errors.
		for (errornumber = 0; errornumber < homescore.length; errornumber++) {
			homescore[errornumber] = -1;
			awayscore[errornumber] = -1;
			bottomlobcount[errornumber] = 0;
			toplobcount[errornumber] = 0;
			toperrors[errornumber] = 0;
			bottomerrors[errornumber] = 0;
		}
		int bottomnumhits = 0;
		int topnumhits = 0;
		int totalerrors = 0;
		// Each update is paired with the one before it, so updateList needs at least
		// currentUpdateIndex + 1 entries.
		for (int u = 1; u < currentUpdateIndex + 1; u++) {
			UpdateRecord oldUpdate;
			UpdateRecord newUpdate = updateList.get(u);
			oldUpdate = updateList.get(u - 1);

			if (u > 0) {
				// Scores are running totals taken after the update but stored under the inning the
				// play started in, so the last update of an inning leaves that inning's closing
				// total.
				awayscore[oldUpdate.inning] = newUpdate.visitorScore;
				homescore[oldUpdate.inning] = newUpdate.homeScore;

				basenumber[1] = oldUpdate.lineupPosOnFirst;
				basenumber[2] = oldUpdate.lineupPosOnSecond;
				basenumber[3] = oldUpdate.lineupPosOnThird;

				int bases = 0;
				int batternumberadded = 0;
				if (newUpdate.eventList != null) {
					for (errornumber = 0; errornumber < newUpdate.eventList.size(); errornumber++) {
						EventRecord event = newUpdate.eventList.get(errornumber);
						String[] parts;
						if ((!event.type.equalsIgnoreCase("GS")) && (!event.type.equalsIgnoreCase("LINEUP"))) {
							if (event.type.equalsIgnoreCase("GE")) {
								gameended = true;
							} else if ((event.type.equalsIgnoreCase("SUB")) || (event.type.equalsIgnoreCase("SUBDEF")) || (event.type.equalsIgnoreCase("SUBOFF"))) {
									// do nothing

							} else if ((event.type.equalsIgnoreCase("BT")) || (event.type.equalsIgnoreCase("1B")) || (event.type.equalsIgnoreCase("2B")) || (event.type.equalsIgnoreCase("GRD")) || (event.type.equalsIgnoreCase("3B")) || (event.type.equalsIgnoreCase("IPHR"))) {
								if (oldUpdate.topInning == 0) {
									topnumhits++;
								}
								else {
									bottomnumhits++;
								}
								addperson = true;

								// Add a batter to the LOB for this inning
							} else if (event.type.equalsIgnoreCase("HR")) {
								if (oldUpdate.topInning == 0) {
									topnumhits++;
								}
								else {
									bottomnumhits++;
								}
							} else if ((event.type.equalsIgnoreCase("HBP")) || (event.type.equalsIgnoreCase("BB")) || (event.type.equalsIgnoreCase("IW"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("CI"))) {
								// Keyed by fieldingTeamAction, so several error events with the
								// same key in one update count as one error.
								existingErrors.put(event.fieldingTeamAction, "A");
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("E")) || (event.type.equalsIgnoreCase("AE"))) {
								existingErrors.put(event.fieldingTeamAction, "A");
								if (event.type.equalsIgnoreCase("E")) {
									addperson = true;
								}
							} else if ((event.type.equalsIgnoreCase("DRTS")) || (event.type.equalsIgnoreCase("FC"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("Kc")) || (event.type.equalsIgnoreCase("Ks"))) {
									// do nothing
							} else if ((event.type.equalsIgnoreCase("SACBT")) || (event.type.equalsIgnoreCase("SF"))) {
									// do nothing
							} else if ((event.type.equalsIgnoreCase("SFE"))) {
								existingErrors.put(event.fieldingTeamAction, "A");
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SACBTSE"))) {
								existingErrors.put(event.fieldingTeamAction, "A");
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SACBTS"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("G")) || (event.type.equalsIgnoreCase("FO")) || (event.type.equalsIgnoreCase("LD")) || (event.type.equalsIgnoreCase("BTO")) || (event.type.equalsIgnoreCase("IF")) || (event.type.equalsIgnoreCase("HBB")) || (event.type.equalsIgnoreCase("DRTO")) || (event.type.equalsIgnoreCase("RI")) || (event.type.equalsIgnoreCase("LBP")) || (event.type.equalsIgnoreCase("XHR")) || (event.type.equalsIgnoreCase("OFFINT")) || (event.type.equalsIgnoreCase("FANINT")) || (event.type.equalsIgnoreCase("THRBAT")) || (event.type.equalsIgnoreCase("BOTHEROUT")) || (event.type.equalsIgnoreCase("OUTOFBOX")) || (event.type.equalsIgnoreCase("OUTOFORDER")) || (event.type.equalsIgnoreCase("BK")) || (event.type.equalsIgnoreCase("IP"))) {
								// do nothing
							} else if ((event.type.equalsIgnoreCase("WPS"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SE")) || (event.type.equalsIgnoreCase("DEFINT"))) {
								existingErrors.put(event.fieldingTeamAction, "A");
								// Runs can score on a safe-on-error or interference play. Only a
								// second field of 4 counts toward "bases".
								parts = event.battingTeamAction.split(":");
								// parts[1] must be numeric or Integer.parseInt throws
								// NumberFormatException, and a null battingTeamAction throws here;
								// a second field of 4 counts one runner as no longer left on base.
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							} else if ((event.type.equalsIgnoreCase("TOR")) || (event.type.equalsIgnoreCase("FOR")) || (event.type.equalsIgnoreCase("DP")) || (event.type.equalsIgnoreCase("TP")) || (event.type.equalsIgnoreCase("RIR")) || (event.type.equalsIgnoreCase("HBBR")) || (event.type.equalsIgnoreCase("CS")) || (event.type.equalsIgnoreCase("PK")) || (event.type.equalsIgnoreCase("MISS")) || (event.type.equalsIgnoreCase("LBPR")) || (event.type.equalsIgnoreCase("ROFFINT")) || (event.type.equalsIgnoreCase("PASSRUN")) || (event.type.equalsIgnoreCase("HESITATE")) || (event.type.equalsIgnoreCase("ROTHEROUT")) || (event.type.equalsIgnoreCase("LBER"))) {
								// Each of these events removes one runner from the base paths
								// without a ":4" check.
								bases++;
							} else if ((event.type.equalsIgnoreCase("SB")) || (event.type.equalsIgnoreCase("WP")) || (event.type.equalsIgnoreCase("PB"))) {
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							} else if ((event.type.equalsIgnoreCase("ADV")) || (event.type.equalsIgnoreCase("HLD")) || (event.type.equalsIgnoreCase("OTT")) || (event.type.equalsIgnoreCase("PKA")) || (event.type.equalsIgnoreCase("DI")) || (event.type.equalsIgnoreCase("OOP"))) {
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							}
						}
					}
					if (addperson) {
						batternumberadded = 1;
					}
					// Errors are summed per update and only reset when a half-inning closes, so
					// they cover the whole half.
					totalerrors += existingErrors.size();
					existingErrors.clear();
				}

				// A top half (topInning 0, visitors batting) closes when the next update flips to
				// the bottom, reaches three outs, or the game has ended. gameended stays true, so
				// every later update also closes a half.
				if ((oldUpdate.topInning == 0) && ((newUpdate.topInning == 1) || (newUpdate.outs == 3) || (gameended == true))) {
					HashMap<String, Object> hashforinning = new HashMap<String, Object>();
					hashforinning.put("inning", "Top " + oldUpdate.inning);
					hashforinning.put("hits", "H " + topnumhits);
					if (oldUpdate.inning == 1) {
						hashforinning.put("runs", "R " + awayscore[oldUpdate.inning]);
					} else {
						// Inning 1 is read directly because index 0 still holds -1. Otherwise runs
						// are this inning's total minus the previous one. Example: away 3 after
						// inning 2 and 5 after inning 3 gives "R 2".
						hashforinning.put("runs", "R " + (awayscore[oldUpdate.inning] - awayscore[oldUpdate.inning - 1]));
					}
					hashforinning.put("errors", "E " + totalerrors);
					topnumhits = 0;
					toperrors[oldUpdate.inning] = totalerrors;
					totalerrors = 0;
					int lobcount = 0;
					if (basenumber[1] > 0) {
						lobcount++;
					}
					if (basenumber[2] > 0) {
						lobcount++;
					}
					if (basenumber[3] > 0) {
						lobcount++;
					}
					if (batternumberadded == 1) {
						lobcount++;
					}
					if (bases > 0) {
						// LOB is runners on base before the play, plus the batter if any event put
						// him on, minus runners removed by "bases". Example: runners on first and
						// third, batter walks, a runner scores with ":4", giving 2 + 1 - 1 = 2.
						lobcount -= bases;
					}
					toplobcount[oldUpdate.inning] = lobcount;
					hashforinning.put("lob", "LOB " + toplobcount[oldUpdate.inning]);
					inningRecapInfo.add(hashforinning);
				}

				if ((oldUpdate.topInning == 1) && ((newUpdate.topInning == 0) || (newUpdate.outs == 3) || (gameended == true))) {
					HashMap<String, Object> hashforinning = new HashMap<String, Object>();
					hashforinning.put("inning", "Bottom " + oldUpdate.inning);
					hashforinning.put("hits", "H " + bottomnumhits);
					if (oldUpdate.inning == 1) {
						hashforinning.put("runs", "R " + homescore[oldUpdate.inning]);
					} else {
						hashforinning.put("runs", "R " + (homescore[oldUpdate.inning] - homescore[oldUpdate.inning - 1]));
					}
					hashforinning.put("errors", "E " + totalerrors);
					bottomnumhits = 0;
					bottomerrors[oldUpdate.inning] = totalerrors;
					totalerrors = 0;
					int lobcount = 0;
					if (basenumber[1] > 0) {
						lobcount++;
					}
					if (basenumber[2] > 0) {
						lobcount++;
					}
					if (basenumber[3] > 0) {
						lobcount++;
					}
					if (batternumberadded == 1) {
						lobcount++;
					}
					if (bases > 0) {
						lobcount -= bases;
					}
					bottomlobcount[oldUpdate.inning] = lobcount;
					hashforinning.put("lob", "LOB " + bottomlobcount[oldUpdate.inning]);
					inningRecapInfo.add(hashforinning);
				}
				// addperson is cleared only here, once per update, so any reaching event in the
				// update marks the batter as on base.
				addperson = false;
			}
		}
        ArrayList<String> freePlayers = new ArrayList<String>();
		// Pitcher entries are appended to the same list after all half-inning entries.
		getPitcherStats(freePlayers, inningRecapInfo);
        freePlayers.clear();
	}

	public String getBoxScore() {
		return getBoxScore(true);
	}

	public String getBoxScore(boolean allThreeRows) {
		String scoreString = "";
        HashMap<String, String> existingErrors = new HashMap<String, String>();
		int[] homescore;
		int[] awayscore;
		int[] bottomlobcount;
		int[] toplobcount;
		int errornumber;
		int toperrors;
		int bottomerrors;
		int[] basenumber;
		int i;
		boolean addperson;
		boolean gameended = false;
		UpdateRecord newUpdate = null;
		UpdateRecord oldUpdate;
		int insideinning;
		// -1 means no updates at all. Index 0 alone leaves newUpdate null, lastinning 0, and no
		// inning cells.
		if (currentUpdateIndex == -1) {
			return "";
		}
		homescore = new int[200];
		awayscore = new int[200];
		bottomlobcount = new int[200];
		toplobcount = new int[200];
		basenumber = new int[4];
		addperson = false;
		for (errornumber = 0; errornumber < homescore.length; errornumber++) {
			homescore[errornumber] = -1;
			awayscore[errornumber] = -1;
			bottomlobcount[errornumber] = 0;
			toplobcount[errornumber] = 0;
		}
		int bottomnumhits = 0;
		// These are never reset here, so they are game totals, not per-half counts.
		int topnumhits = 0;
		toperrors = 0;
		bottomerrors = 0;
		for (int u = 1; u < currentUpdateIndex + 1; u++) {
			newUpdate = updateList.get(u);
			oldUpdate = updateList.get(u - 1);

			if (u > 0) {
				awayscore[oldUpdate.inning] = newUpdate.visitorScore;
				homescore[oldUpdate.inning] = newUpdate.homeScore;

				basenumber[1] = oldUpdate.lineupPosOnFirst;
				basenumber[2] = oldUpdate.lineupPosOnSecond;
				basenumber[3] = oldUpdate.lineupPosOnThird;

				int bases = 0;
				int batternumberadded = 0;
				if (newUpdate.eventList != null) {
					for (i = 0; i < newUpdate.eventList.size(); i++) {
						EventRecord event = newUpdate.eventList.get(i);
	          String[] parts;
						if ((!event.type.equalsIgnoreCase("GS")) && (!event.type.equalsIgnoreCase("LINEUP"))) {
							if (event.type.equalsIgnoreCase("GE")) {
								gameended = true;
							} else if ((event.type.equalsIgnoreCase("SUB")) || (event.type.equalsIgnoreCase("SUBDEF")) || (event.type.equalsIgnoreCase("SUBOFF"))) {
									// do nothing

							} else if ((event.type.equalsIgnoreCase("BT")) || (event.type.equalsIgnoreCase("1B")) || (event.type.equalsIgnoreCase("2B")) || (event.type.equalsIgnoreCase("GRD")) || (event.type.equalsIgnoreCase("3B")) || (event.type.equalsIgnoreCase("IPHR"))) {
								if (oldUpdate.topInning == 0) {
									topnumhits++;
								}
								else {
									bottomnumhits++;
								}
								addperson = true;

								// Add a batter to the LOB for this inning
							} else if (event.type.equalsIgnoreCase("HR")) {
								if (oldUpdate.topInning == 0) {
									topnumhits++;
								}
								else {
									bottomnumhits++;
								}
							} else if ((event.type.equalsIgnoreCase("HBP")) || (event.type.equalsIgnoreCase("BB")) || (event.type.equalsIgnoreCase("IW"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("CI"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("E")) || (event.type.equalsIgnoreCase("AE"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								if (event.type.equalsIgnoreCase("E")) {
									addperson = true;
								}
							} else if ((event.type.equalsIgnoreCase("DRTS")) || (event.type.equalsIgnoreCase("FC"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("Kc")) || (event.type.equalsIgnoreCase("Ks"))) {
									// do nothing
							} else if ((event.type.equalsIgnoreCase("SACBT")) || (event.type.equalsIgnoreCase("SF"))) {
									// do nothing
							} else if ((event.type.equalsIgnoreCase("SFE"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SACBTSE"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SACBTS"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("G")) || (event.type.equalsIgnoreCase("FO")) || (event.type.equalsIgnoreCase("LD")) || (event.type.equalsIgnoreCase("BTO")) || (event.type.equalsIgnoreCase("IF")) || (event.type.equalsIgnoreCase("HBB")) || (event.type.equalsIgnoreCase("DRTO")) || (event.type.equalsIgnoreCase("RI")) || (event.type.equalsIgnoreCase("LBP")) || (event.type.equalsIgnoreCase("XHR")) || (event.type.equalsIgnoreCase("OFFINT")) || (event.type.equalsIgnoreCase("FANINT")) || (event.type.equalsIgnoreCase("THRBAT")) || (event.type.equalsIgnoreCase("BOTHEROUT")) || (event.type.equalsIgnoreCase("OUTOFBOX")) || (event.type.equalsIgnoreCase("OUTOFORDER")) || (event.type.equalsIgnoreCase("BK")) || (event.type.equalsIgnoreCase("IP"))) {
								// do nothing
							} else if ((event.type.equalsIgnoreCase("WPS"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SE")) || (event.type.equalsIgnoreCase("DEFINT")) || (event.type.equalsIgnoreCase("CSERR"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							} else if ((event.type.equalsIgnoreCase("TOR")) || (event.type.equalsIgnoreCase("FOR")) || (event.type.equalsIgnoreCase("DP")) || (event.type.equalsIgnoreCase("TP")) || (event.type.equalsIgnoreCase("RIR")) || (event.type.equalsIgnoreCase("HBBR")) || (event.type.equalsIgnoreCase("CS")) || (event.type.equalsIgnoreCase("PK")) || (event.type.equalsIgnoreCase("MISS")) || (event.type.equalsIgnoreCase("LBPR")) || (event.type.equalsIgnoreCase("ROFFINT")) || (event.type.equalsIgnoreCase("PASSRUN")) || (event.type.equalsIgnoreCase("HESITATE")) || (event.type.equalsIgnoreCase("ROTHEROUT")) || (event.type.equalsIgnoreCase("LBER"))) {
								bases++;
							} else if ((event.type.equalsIgnoreCase("SB")) || (event.type.equalsIgnoreCase("WP")) || (event.type.equalsIgnoreCase("PB"))) {
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							} else if ((event.type.equalsIgnoreCase("ADV")) || (event.type.equalsIgnoreCase("HLD")) || (event.type.equalsIgnoreCase("OTT")) || (event.type.equalsIgnoreCase("PKA")) || (event.type.equalsIgnoreCase("DI")) || (event.type.equalsIgnoreCase("OOP"))) {
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							}
						}
					}
					if (addperson) {
						batternumberadded = 1;
					}
				}
				if ((oldUpdate.topInning == 0) && ((newUpdate.topInning == 1) || (newUpdate.outs == 3) || (gameended == true))) {
					// Same LOB rule as in getInningRecap. A half that never closes keeps its
					// initial 0.
					toplobcount[oldUpdate.inning] = (batternumberadded > 0 ? 1 : 0) + (basenumber[1] > 0 ? 1 : 0) + (basenumber[2] > 0 ? 1 : 0) + (basenumber[3] > 0 ? 1 : 0) - bases;
				}
				if ((oldUpdate.topInning == 1) && ((newUpdate.topInning == 0) || (newUpdate.outs == 3) || (gameended == true))) {
					bottomlobcount[oldUpdate.inning] = (batternumberadded > 0 ? 1 : 0) + (basenumber[1] > 0 ? 1 : 0) + (basenumber[2] > 0 ? 1 : 0) + (basenumber[3] > 0 ? 1 : 0) - bases;
				}
				if (oldUpdate.topInning == 0) {
					// Errors made while the visitors bat (topInning 0) are charged to the home
					// fielders.
					toperrors = toperrors + existingErrors.size();
				}
				else {
					bottomerrors = bottomerrors + existingErrors.size();
				}
				existingErrors.clear();
				addperson = false;
			}
		}
		// one ",home:away" entry per inning
		String inningcounts = "";
		int lastinning;
		int prevhomescore = 0;
		int prevawayscore = 0;
		if (newUpdate == null) {
			lastinning = 0;
		} else {
			lastinning = newUpdate.inning;
		}
		int currenthomescore;
		int currentawayscore;
		int totaltoplobcount = 0;
		int totalbottomlobcount = 0;
		// The loop runs only when lastinning is at least 1, which needs a non-null newUpdate, so
		// newUpdate.inning below is always readable.
		for (insideinning = 1; insideinning <= lastinning; insideinning++) {
			totaltoplobcount += toplobcount[insideinning];
			totalbottomlobcount += bottomlobcount[insideinning];
			currenthomescore = homescore[insideinning];
			// An inning with no recorded total carries the previous total forward, so it shows 0
			// runs instead of a negative count.
			if (currenthomescore == -1) {
				currenthomescore = prevhomescore;
			}
			currentawayscore = awayscore[insideinning];
			if (currentawayscore == -1) {
				currentawayscore = prevawayscore;
			}
			int homeCountInInning = currenthomescore - prevhomescore;
			int awayCountInInning = currentawayscore - prevawayscore;
			inningcounts += ",";
			if ((insideinning == newUpdate.inning) && (gameended == true)) {
				if (newUpdate.topInning == 0) {
					// The game ended during a top half that scored nothing and did not reach three
					// outs, so both cells are left blank.
					if ((awayCountInInning == 0) && (newUpdate.outs != 3)) {
						inningcounts += " : ";
					} else {
						inningcounts += "-:" + awayCountInInning;
					}
				} else {
					// The game ended in a bottom half with no home runs and fewer than three outs,
					// so the home cell shows "-".
					if ((homeCountInInning == 0) && (newUpdate.outs != 3)) {
						inningcounts += "-:" + awayCountInInning;
					} else {
						inningcounts += homeCountInInning + ":" + awayCountInInning;
					}
				}
			} else {
				// The current inning is still in its top half, so the home cell stays blank.
				if ((insideinning == newUpdate.inning) && (newUpdate.topInning == 0)) {
					inningcounts += " :" + awayCountInInning;
				} else {
					inningcounts += homeCountInInning + ":" + awayCountInInning;
				}
			}

			prevawayscore = currentawayscore;
			prevhomescore = currenthomescore;
		}
		int hr = 0;
		int vr = 0;
		if (newUpdate != null) {
			hr = newUpdate.homeScore;
			vr = newUpdate.visitorScore;
		}
		// Format is "homeR:awayR,homeH:awayH,topE:bottomE,homeLOB:awayLOB" followed by one
		// ",home:away" cell per inning. Top-half errors are made by the home fielders, so home
		// still comes first.
		scoreString = hr + ":" + vr + "," + bottomnumhits + ":" + topnumhits + "," + toperrors + ":" + bottomerrors + "," + totalbottomlobcount + ":" + totaltoplobcount + inningcounts;
		return scoreString;
	}

  // Delete any pitch_location records that already exist for this game
  // and copy over the records currently in memory.
	public void archivePitchLocations() {
    Database database = new Database();
    // Existing rows are deleted first so that archiving the same game again replaces its rows
    // rather than duplicating them.
    database.executeUpdateWithParams("DELETE FROM pitch_location WHERE game_guid=?", new String[]{guid});
    HashMap<String, ArrayList<UpdateRecord>> players = new HashMap<String, ArrayList<UpdateRecord>>();
    getPitchLocations(players);
    for (String playerGameGUID : players.keySet()) {
      String playerGUID = getPlayerGuidFromPlayerGameGuid(playerGameGUID);
      ArrayList<UpdateRecord> updates = players.get(playerGameGUID);
      for (int i=0; i<updates.size(); i++) {
        UpdateRecord curUpdate = updates.get(i);
        // Pitches whose player game guid maps to no player guid are not stored.
        if ((playerGUID != null) && (playerGUID.length() > 0)) {
          ArrayList<Object> dataToInsert = new ArrayList<Object>();
          dataToInsert.add(playerGUID);
          dataToInsert.add(playerGameGUID);
          dataToInsert.add(curUpdate.guid);
          dataToInsert.add(guid);
          // The update time is stored as a millisecond timestamp.
          dataToInsert.add(Long.valueOf(curUpdate.updateTime.getTime().getTime()));
          dataToInsert.add(Integer.valueOf(curUpdate.pitchType));
          dataToInsert.add(Integer.valueOf(curUpdate.pitchSpeed));
          dataToInsert.add(Integer.valueOf(curUpdate.pitchX));
          dataToInsert.add(Integer.valueOf(curUpdate.pitchY));
          dataToInsert.add(Integer.valueOf(curUpdate.batterHandedness));
          dataToInsert.add(Integer.valueOf(curUpdate.pitcherHandedness));
          // Values are bound in the order they were added above and must match this column list
          // one for one.
          database.executeUpdateWithParams("INSERT INTO pitch_location (player_guid, player_game_guid, update_guid, game_guid, pitch_dt, " +
              " pitch_type, pitch_speed, pitch_x, pitch_y, batter_handedness, pitcher_handedness)" +
              " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", dataToInsert);
        }
      }
    }
	}

}
