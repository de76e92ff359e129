package com.cybero.iscore.data;

import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stateful. checkCircularReferences fills the maps and sharedGames that doMerge reads, so both
 * calls must run on the same instance for the same pair.
 */
public class PlayerMerger {
    HashMap<String, String> fromPlayerAppearedInGame;
    HashMap<String, String> toPlayerAppearedInGame;
    HashMap<String, String> fromPlayerStartedGame;
    HashMap<String, String> toPlayerStartedGame;
    ArrayList<HashMap<String, Object>> sharedGames;

    /**
     * Returns null when the merge is allowed, otherwise a message for the user. pguid1 fills the
     * "to" maps (the player doMerge keeps, its first argument), and pguid2 fills the "from" maps
     * (the player it removes).
     */
    public String checkCircularReferences(String pguid1, String pguid2) {

        if (pguid2.equals(pguid1)) {
            return("You can not merge a player with himself - this will have no effect.");
        }

        Database db = new Database();

        // Examine each game involving these two players.
        //  1. There can be no instance where both players start the game.
        //  2. There can be no instance where one starts the game and the other appears.
        //  3. There can be no instance where both appeared in the same game.

        // this buys us a list of games that both players appeared in.
        // With the list of games, create two arrays - mapping game GUID
        // to from guid and to guid.

        fromPlayerStartedGame = new HashMap<String, String>();
        toPlayerStartedGame = new HashMap<String, String>();
        fromPlayerAppearedInGame = new HashMap<String, String>();
        toPlayerAppearedInGame = new HashMap<String, String>();

        // The self-join on team_game_guid keeps only games where both players are on the same
        // side. Deleted games are skipped.
        sharedGames =
                db.getRecords("     SELECT  G.guid, G.game_nm, PG1.isStarter as p1_starter, PG2.isStarter as p2_starter, PG1.guid as p1_player_game_guid, PG2.guid as p2_player_game_guid, PG1.player_position as p1_position, PG2.player_position as p2_position " +
                        "        FROM  player_game PG1 " +
                        " INNER JOIN  player_game PG2 ON (PG1.team_game_guid = PG2.team_game_guid) " +
                        " INNER JOIN  game G ON (PG1.team_game_guid IN (G.home_game_guid, G.visitor_game_guid)) " +
                        "      WHERE  PG1.player_guid = ? AND PG2.player_guid = ? AND (G.is_deleted IS NULL OR G.is_deleted=0)",
                        new String[]{pguid1, pguid2});

        for (int pg = 0; pg < sharedGames.size(); pg++) {
            HashMap<String, Object> hm = sharedGames.get(pg);

            // A listed field position counts as starting, even when isStarter is 0.
            boolean starter1 = ((Utility.getHashInt(hm, "p1_starter") > 0) || (Utility.getHashInt(hm, "p1_position") > 0));
            boolean starter2 = ((Utility.getHashInt(hm, "p2_starter") > 0) || (Utility.getHashInt(hm, "p2_position") > 0));

            if (starter1 && starter2) {
                return(("Both players are listed as starters in game '" + Utility.getHashString(hm, "game_nm") + "'\n\n" +
                        "Merged players must not play in the same game"));
            }

            String game = Utility.getHashString( hm, "guid" );
            String p1guid = Utility.getHashString( hm, "p1_player_game_guid" );
            String p2guid = Utility.getHashString( hm, "p2_player_game_guid" );

            if (starter1) {
                toPlayerStartedGame.put(game, p1guid);
            }

            if (starter2) {
                fromPlayerStartedGame.put(game, p2guid);
            }

            String sql;

            // Lineup events are excluded, so a player only listed in the lineup has not appeared.
            // LIKE finds the player_game guid anywhere in the batter or fielder action text.
            sql = "     SELECT  count(*) as p1_count " +
                    "       FROM  game_update GU " +
                    " INNER JOIN  game_update_event GUE ON (GU.guid = GUE.game_update_guid) " +
                    "      WHERE  GU.game_guid = ? " +
                    "        AND  GUE.type <> 'LINEUP' " +
                    "        AND  (GUE.bt_act LIKE ? " +
                    " OR  GUE.ft_act LIKE ? )";

            HashMap<String,Object> h1 = db.getRecord( sql, new String[] { game, "%" + p1guid + "%", "%" + p1guid + "%" });

            sql = "     SELECT  count(*) as p2_count " +
                    "       FROM  game_update GU " +
                    " INNER JOIN  game_update_event GUE ON (GU.guid = GUE.game_update_guid) " +
                    "      WHERE  GU.game_guid = ? " +
                    "        AND  GUE.type <> 'LINEUP' " +
                    "        AND  (GUE.bt_act LIKE ? " +
                    " OR  GUE.ft_act LIKE ? )";

            HashMap<String,Object> h2 = db.getRecord( sql, new String[] { game, "%" + p2guid + "%", "%" + p2guid + "%" });

            boolean m1 = Utility.getHashInt( h1, "p1_count" ) > 0;
            boolean m2 = Utility.getHashInt( h2, "p2_count" ) > 0;

            if ( m1 ) {
                toPlayerAppearedInGame.put( game, p1guid );
            }

            if ( m2 ) {
                fromPlayerAppearedInGame.put( game, p2guid );
            }

            // Both players starting was rejected above, so only a starter-versus-appearance pair
            // reaches this point.
            if ((starter1 && m2) || (starter2 && m1)) {
                return(("One player started, and the other player appeared in game '" + Utility.getHashString( hm, "game_nm") + "'\n\n" +
                        "Merged players must not play in the same game"));
            }

            if ( m1 && m2 ) {
                return(("Both players made an appearance in game '" + Utility.getHashString( hm, "game_nm") + "'\n\n" +
                        "Merged players must not play in the same game"));
            }
        }

        return(null);
    }

    /**
     * Requires checkCircularReferences(toPlayer, fromPlayer) to have returned null on this
     * instance. Otherwise sharedGames is null and the loop throws.
     */
    public String doMerge(String fromPlayer, String toPlayer) {
        Database db = new Database();
        String result = null;

        db.beginTransaction();
        try {

            try {
                // OK, now we know that it's okay to do the merge. So,
                // as before, we loop through the list of games that both
                // players appear in. For each of these, we check to see
                // which one of the two appears. The record belonging to
                // that player gets deleted, as does the associated hit
                // location and stat_summary records. This has the effect
                // of clearing the way for us to do a mass update of
                // both tables and change to_player's guid to from_player's
                // guid without running into PK violations.

                for (int pg = 0; pg < sharedGames.size(); pg++) {
                    HashMap<String, Object> hm = sharedGames.get(pg);

                    String game = Utility.getHashString(hm, "guid");
                    String fpg = fromPlayerStartedGame.get(game);
                    boolean fs = fpg != null;
                    String fpa = fromPlayerAppearedInGame.get(game);
                    boolean fa = fpa != null;

                    // True only when the from player neither started nor appeared in this game.
                    boolean toonly = (!fs) && (!fa);
                    // If the from player never appeared in this game,
                    // then the to player gets cleaned up as he is the
                    // one who needs to disappear. Otherwise, the from
                    // player is dead.

                    String whichPlayer = toonly ? toPlayer : fromPlayer;
                    String whichGuid = Utility.getHashString(hm, toonly ? "p2_player_game_guid" : "p1_player_game_guid");
                    db.executeUpdateWithParams("DELETE FROM player_game WHERE guid = ?", new String[]{whichGuid});
                    // Update hit location and stat summary
                    db.executeUpdateWithParams("DELETE FROM hit_location WHERE player_guid = ? AND game_guid = ?", new String[]{whichPlayer, game});
                    db.executeUpdateWithParams("DELETE FROM stat_summary WHERE player_game_guid = ? AND game_guid = ?", new String[]{whichPlayer, game});
                }

                // Finally, merge all of the data.
                db.executeUpdateWithParams("UPDATE player_game SET player_guid = ? WHERE player_guid = ?", new String[]{fromPlayer, toPlayer});
                db.executeUpdateWithParams("UPDATE hit_location SET player_guid = ? WHERE player_guid = ?", new String[]{fromPlayer, toPlayer});
                db.executeUpdateWithParams("UPDATE stat_summary SET player_game_guid = ? WHERE player_game_guid = ?", new String[]{fromPlayer, toPlayer});

                // When updating team player details, ensure there's no conflict - a player shouldn't be able
                // to be on the same team twice. The "from player" guid is kept, so look for teams belonging to the
                // *from player*, and delete any matching teams for *the to player*. If we don't delete here,
                // we get into trouble at the next step when a team referenced by to player is also referenced
                // by from player.  This prevents the PK (which is player & team) being violated.

                db.executeUpdateWithParams("DELETE FROM  team_player WHERE  player_guid = ? AND  team_guid IN (SELECT team_guid FROM team_player WHERE player_guid = ?)", new String[] {toPlayer, fromPlayer});
                db.executeUpdateWithParams("UPDATE team_player SET player_guid = ? WHERE player_guid = ?", new String[]{fromPlayer, toPlayer});
                // League memberships of toPlayer are dropped, not moved.
                db.executeUpdateWithParams("DELETE FROM player_league WHERE player_guid = ?", new String[]{toPlayer});
                db.executeUpdateWithParams("DELETE FROM player WHERE guid = ?", new String[]{toPlayer});

                // Existing mappings to toPlayer now point at fromPlayer.
                db.executeUpdateWithParams("UPDATE xref SET local_guid = ? WHERE local_guid = ?", new String[]{fromPlayer, toPlayer});

                // Finally, because we didn't grab the cloud guid from the "player" table, (the table
                // isn't synced) we can't possibly try to merge the cloud GUIDs. Instead, we will add
                // a record into the xref table saying that we had to do this - the next time we're
                // syncing with the cloud, we can check for this record and go and clear out the "to player"
                // from the cloud.

                db.executeUpdateWithParams("INSERT INTO xref (local_guid, remote_guid) VALUES ( ?, ? )", new String[] {fromPlayer, toPlayer });

                // Reached only when every statement above ran without throwing.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // The exception is printed and not rethrown, so the transaction ends without being
                // marked successful.
                System.out.println(e.toString());
                result = "The players could not be merged: " + e.toString();
            }

        } finally {
            // Runs on success and failure alike.
            db.endTransaction();
        }

        // Null when the merge completed, otherwise a message for the user.
        return(result);
    }
}
