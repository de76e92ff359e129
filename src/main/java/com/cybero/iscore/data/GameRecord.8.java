package com.cybero.iscore.data;

import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fielding and batting figures are keyed by the per-game player guid (playerGameGuid), while
 * "player_guid" holds the player's own guid.
 */
public class GameRecord extends LeagueMember implements Utility.ExportListener {
    public TeamGameRecord homeTeam;

    public TeamGameRecord visitorTeam;

    public HashMap<String, PlayerStats> getPitcherStats(ArrayList<String> pitcherGuidsForStats) {
        return getPitcherStats(pitcherGuidsForStats, null);
    }

    /**
     * Falls back to the team's "Unknown Home" or "Unknown Visitor" entry when the guid has no
     * stats. It still returns null if that entry is absent as well.
     */
    public PlayerStats getCurrentPitcherStats(HashMap<String, PlayerStats> stats, String guid, boolean home) {
        PlayerStats current = null;

        current = stats.get(guid);

        if (current == null) {
            if (home) {
                current = stats.get("Unknown Home");
            } else
                current = stats.get("Unknown Visitor");
        }

        return current;
    }


    /**
     * Only adds stats when getBattingStats returns true. Each team is numbered separately from 1
     * in lineup order. Null lineup slots and players without stats are skipped, so lineup [A,
     * null, B] gives A bat_seq 1 and B bat_seq 2.
     */
    public void generateBattingsStats(ArrayList<PlayerStats> homeStats, ArrayList<PlayerStats> visitorStats) {
        ArrayList<String> homeGuids = new ArrayList<>();
        ArrayList<String> visitorGuids = new ArrayList<>();
        HashMap<String, PlayerStats> homeStatsByGuid = new HashMap<>();
        HashMap<String, PlayerStats> visitorStatsByGuid = new HashMap<>();
        PlayerGameRecord rec;
        PlayerStats stats;
        int seqNo;
        boolean peek;

        peek = getBattingStats(homeGuids, visitorGuids, homeStatsByGuid, visitorStatsByGuid);

        if (peek) {
            seqNo = 1;

            for (int s = 0; s < homeTeam.lineup.size(); s++) {
                rec = homeTeam.lineup.get(s);

                if (rec != null) {
                    stats = homeStatsByGuid.get(rec.guid);

                    if (stats != null) {
                        stats.setVal("bat_seq", seqNo);
                        homeStats.add(stats);
                        seqNo++;
                    }
                }
            }

            seqNo = 1;

            for (int s = 0; s < visitorTeam.lineup.size(); s++) {
                rec = visitorTeam.lineup.get(s);

                if (rec != null) {
                    stats = visitorStatsByGuid.get(rec.guid);

                    if (stats != null) {
                        stats.setVal("bat_seq", seqNo);
                        visitorStats.add(stats);
                        seqNo++;
                    }
                }
            }
        }
    }


    /**
     * Returns null, not an empty list, when getBattingStats returns false. Otherwise stats come in
     * lineup order, skipping null slots and players without stats.
     */
    public ArrayList<PlayerStats> generateStats(int whichTeam) {
        ArrayList<String> homeGuids = new ArrayList<>();
        ArrayList<String> visitorGuids = new ArrayList<>();
        HashMap<String, PlayerStats> homeStatsByGuid = new HashMap<>();
        HashMap<String, PlayerStats> visitorStatsByGuid = new HashMap<>();
        ArrayList<PlayerStats> list;
        PlayerGameRecord rec;
        PlayerStats stats;
        boolean peek;

        peek = getBattingStats(homeGuids, visitorGuids, homeStatsByGuid, visitorStatsByGuid);

        if (peek) {
            list = new ArrayList<PlayerStats>();

            // 0 selects the home team, anything else the visitors
            if (whichTeam == 0) {
                for (int s = 0; s < homeTeam.lineup.size(); s++) {
                    rec = homeTeam.lineup.get(s);

                    if (rec != null) {
                        stats = homeStatsByGuid.get(rec.guid);

                        if (stats != null) {
                            list.add(stats);
                        }
                    }
                }
            } else {
                for (int s = 0; s < visitorTeam.lineup.size(); s++) {
                    rec = visitorTeam.lineup.get(s);

                    if (rec != null) {
                        stats = visitorStatsByGuid.get(rec.guid);

                        if (stats != null) {
                            list.add(stats);
                        }
                    }
                }
            }
        } else
            list = null;

        return list;
    }

    public void addFielders(String line, HashMap<String, PlayerStats> fielderStatsByGuid, ArrayList<String> fielderGuids, HashMap<String, String> fielders) {
        // each entry: guid:gameGuid:number:position:eligible:type
        String[] parts = line.split(",");
        String[] fieldingParts;
        String guid;
        String gameGuid;
        String number;
        String pos;
        String type;
        int elig;
        PlayerStats stats;
        int posNo;

        // Every entry needs all six fields, or the index lookups throw. The eligible field must be
        // an integer, or parseInt throws.
        for (int s = 0; s < parts.length; s++) {
            fieldingParts = parts[s].split(":");

            guid = fieldingParts[0];
            gameGuid = fieldingParts[1];
            number = fieldingParts[2];
            pos = fieldingParts[3];

            type = fieldingParts[5];
            elig = Integer.parseInt(fieldingParts[4]);

            // The maps are keyed by game guid. A later entry for the same position replaces the
            // earlier one in fielders.
            fielderGuids.add(gameGuid);
            fielders.put(pos, gameGuid);

            stats = PlayerStats.createEmptyStats(type);
            stats.setVal("player_guid", guid);
            stats.setVal("player_number", number);

            posNo = 0;

            // A non-numeric position falls back to 0 and so counts as not started.
            try {
                posNo = Integer.parseInt(pos);
            } catch (Exception e) {
            }

            // Only positions 1 to 10 count as a start and a game played.
            if (posNo > 0 && posNo < 11) {
                stats.setVal("fld_started", "1");
            } else {
                stats.setVal("fld_started", "0");
            }

            stats.playerGameGuid = gameGuid;

            if (posNo > 0 && posNo < 11) {
                stats.setVal("fld_games", 1);
            }

            fielderStatsByGuid.put(gameGuid, stats);
        }
    }

    public void setFielders(String line, HashMap<String, PlayerStats> statsByGuid, HashMap<String, String> fielders) {
        // NOTE: this is a slightly modified version of the one used above
        String[] parts = line.split(",");
        String[] fieldingParts;
        String guid;
        String pos;
        PlayerStats stats;

        // Entries here have the position in the third field. Unlike addFielders, a non-numeric
        // position throws here.
        for (int s = 0; s < parts.length; s++) {
            fieldingParts = parts[s].split(":");

            guid = fieldingParts[0];
            pos = fieldingParts[2];

            // Position 0 gets no fld_games credit but is still mapped, under key "0".
            if (Integer.parseInt(pos) != 0) {
                stats = statsByGuid.get(guid);

                if (stats != null) {
                    stats.setVal("fld_games", 1);
                }
            }

            fielders.put(pos, guid);
        }
    }

    /**
     * In a chain such as "6-4-3", every fielder but the last gets an assist and the last gets the
     * putout. The claims map limits each position to one assist per play, so "6-4-6-3" credits 6
     * once. The final fielder gets the putout even if it already assisted.
     */
    public void setFielderStats(String plays, HashMap<String, PlayerStats> fielders, HashMap<String, String> fieldersByGuid) {
        String[] parts = plays.split("-");

        PlayerStats stats;
        String pos;
        HashMap claims;

        claims = new HashMap();

        for (int p = 0; p < parts.length; p++) {
            pos = parts[p];

            if (p < (parts.length - 1)) {
                if (claims.get(pos) == null) {
                    stats = getFielder(fielders, fieldersByGuid, pos);

                    if (stats != null) {
                        stats.inc("fld_assists");
                    }

                    if (stats != null) {
                        stats.inc("fld_assists_" + pos);
                    }
                }

                claims.put(pos, "A");
            } else {
                stats = getFielder(fielders, fieldersByGuid, pos);

                if (stats != null) {
                    stats.inc("fld_putouts");
                }

                if (stats != null) {
                    stats.inc("fld_putouts_" + pos);
                }
            }
        }

        claims.clear();
    }

    /**
     * Two-step lookup: position to game guid, then game guid to stats. The result is null if
     * either step finds nothing.
     */
    protected PlayerStats getFielder(HashMap<String, PlayerStats> fielders, HashMap fieldersByPos, String pos) {
        PlayerStats stats = null;

        if (fieldersByPos.get(pos) != null) {
            stats = fielders.get(fieldersByPos.get(pos));
        }

        return stats;
    }

    /**
     * The play is "chain:flag". Only assists are credited, and the last fielder in the chain gets
     * nothing at all.
     */
    public void setFielderStatsWithError(String play, HashMap stats, HashMap positions) {
        String[] parts = play.split(":");
        String[] players;

        if (parts.length == 0) {
            return;
        }

        players = parts[0].split("-");

        PlayerStats fielderStats;
        String pos;
        HashMap claims = new HashMap();

        for (int p = 0; p < players.length; p++) {
            pos = players[p];

            if (p < (players.length - 1)) {
                if (claims.get(pos) == null) {
                    fielderStats = getFielder(stats, positions, pos);

                    if (fielderStats != null) {
                        fielderStats.inc("fld_assists");
                    }

                    if (fielderStats != null) {
                        fielderStats.inc("fld_assists_" + pos);
                    }
                }

                claims.put(pos, "A");
            }
        }

        claims.clear();
    }

    /**
     * A throwing error is marked by "1" in the second field.
     */
    public boolean isThrowingError(String play) {
        String[] parts = play.split(":");

        if (parts.length < 2) {
            return false;
        }

        if (parts[1].equalsIgnoreCase("1")) {
            return true;
        } else
            return false;
    }

    /**
     * The error is charged to the last position in the chain, for example "4" for "6-4:1".
     */
    public String getErrorFielder(String play) {
        String[] parts = play.split(":");
        String[] players;

        if (parts.length == 0) {
            return "";
        }

        players = parts[0].split("-");

        if (players.length > 0) {
            return players[players.length - 1];
        }

        return "";
    }

    /**
     * With three or more fields, only the first two form the key, so "6-3:1:a" and "6-3:1:b" count
     * as the same error. setExistingError must build the key the same way.
     */
    public boolean hasExistingError(String token, HashMap<String, String> errors) {
        String[] parts = token.split(":");
        String check;

        if (parts.length > 2) {
            check = parts[0] + ":" + parts[1];
        } else {
            check = token;
        }

        if (errors.get(check) != null) {
            return true;
        } else {
            return false;
        }
    }

    public void setExistingError(String token, HashMap<String, String> errors) {
        String[] parts = token.split(":");
        String check;

        if (parts.length > 2) {
            check = parts[0] + ":" + parts[1];
        } else {
            check = token;
        }

        errors.put(check, "A");
    }
}
