package com.cybero.iscore.data;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.Baseball;
import com.cybero.iscore.DataShareExport;
import com.cybero.iscore.Scorecard;
import com.cybero.iscore.Synchronizer;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.TwitterWrapper;
import com.cybero.iscore.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameRecord extends LeagueMember implements Utility.ExportListener {

  public String guid;
  
  @Override
  public void setProgressPercent(int percent) {
  }
  

  ArrayList<UpdateRecord> updateList;

  int currentUpdateIndex;

  public TeamGameRecord homeTeam;

  public TeamGameRecord visitorTeam;

  public boolean syncGameToServer() {
    try {
      String subfolder = "/sync";
      File syncDir = new File(Environment.getExternalStorageDirectory(), "/iScore" + subfolder);
      syncDir.mkdirs();
      if (!syncDir.exists()) {
        syncDir = new File(Utility.getContext().getCacheDir(), subfolder);
        syncDir.mkdirs();
      }
      if (!syncDir.exists()) {
        throw new Exception ("Could not create work folder for Sync file");
      }


      this.deleteAllFilesInPath(syncDir);
      syncDir.mkdirs();


      File zipFile = new File(syncDir.getParentFile(), "sync.zip");
      zipFile.delete();



      String metadataXML  = getMetadataXml();
      File f = new File(syncDir, "metadata.txt");
      if (!writeFile(f, metadataXML)) {
        throw new Exception ("Could not create metadata.txt");
      }

      String visitorLineup = visitorTeam.getEscapedLineupAsString(true);
      String homeLineup = homeTeam.getEscapedLineupAsString(true);

      UpdateRecord firstUpdate = this.updateList.get(0);
      String firstLineupXML = firstUpdate.getFirstXML(visitorLineup, homeLineup);
      f = new File(syncDir, "lineup.txt");
      if (!writeFile(f, firstLineupXML)) {
        throw new Exception ("Could not create lineup.txt");
      }

      String iscorecastBatchData = getIscorecastBatchData();
      f = new File(syncDir, "iscorecast.txt");
      if (!writeFile(f, iscorecastBatchData)) {
        throw new Exception ("Could not create iscorecast.txt");
      }


      String datashareData  = DataShareExport.getGameData(this.guid);

      f = new File(syncDir, "datashare.xml");
      if (!writeFile(f, datashareData)) {
        throw new Exception ("Could not create datashare.xml");
      }

      generateScorecard(true, true);
      File scorecard = new File (syncDir, "scorecard.pdf");
      File reportFile =Scorecard.getScorecardFile("scorecard.pdf", false);
      if (!this.copyFile(reportFile, scorecard)) {
        throw new Exception ("Could not create scorecard.pdf");
      }

      //Zip the folder
      if (!zipDirectoryToFile(syncDir, zipFile)) {
        throw new Exception ("Could not create sync.zip file");
      }

      //Upload the zip to server
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("dg", Utility.getDeviceId());
      params.put("gg",  this.guid);
      params.put("sport",  "baseball");
      params.put("htg",  homeTeam.teamGuid);
      params.put("vtg",  visitorTeam.teamGuid);
      params.put("UploadParamName",  "file_1");
      HttpPostTask postTask = new HttpPostTask(this, "SyncGame","dc.gamesync.example", "/syncgame.jsp", 80, zipFile.getAbsolutePath(), params);
      postTask.execute();
    } catch (Exception e) {
      Log.d("bcl", "Exception in GameRecord.syncGameToServer: " + e.getMessage());
      Synchronizer.getInstance().failed(this.guid);
      return false;
    }
    return true;
  }

  public void onUploadError(Object caller) {
  }

  public void onUploadDone(Object caller) {
 }

  @Override
  public void exportComplete(String result) {
    Log.d("bcl", "Sync File result: " + result + " : for game : " + this.guid);
    if (result.indexOf("SUCCESS") >= 0) {
      Synchronizer.getInstance().success(this.guid);
    } else {
      Synchronizer.getInstance().failed(this.guid);
    }


  }

  public boolean currentAtBatHasCoachPitching() {
    UpdateRecord ur = updateRecordAtIndex(this.currentUpdateIndex-1);
    if (ur != null) {
      int inning = ur.inning;
      int topInning = ur.topInning;
      int lineupPos =  (ur.topInning == 0) ?  ur.visitorLineupPosAtBat: ur.homeLineupPosAtBat;

      for (int i = this.currentUpdateIndex; i >= 0; i--) {
        UpdateRecord updateRecord = this.updateList.get(i);
        if (updateRecord.eventList != null) {

          int thisLineupPos =  (updateRecord.topInning == 0) ?  updateRecord.visitorLineupPosAtBat: updateRecord.homeLineupPosAtBat;
          if ((updateRecord.inning == inning) && (updateRecord.topInning == topInning) && (lineupPos == thisLineupPos)) {
            for (int j = 0; j < updateRecord.eventList.size(); j++) {
              EventRecord ev =  updateRecord.eventList.get(j);
              //Look for a coach at this at bat
              if (ev.type.equalsIgnoreCase("SUBDEF") && ev.fieldingTeamAction.equalsIgnoreCase("COACH:1")) {
                return true;
              }
            }

          }
        }
      }
    }
    return false;
  }


  public static void syncAllGames() {
    Log.d("bcl", "syncAllGames called");
    if (Baseball.getSyncMode() == AppDelegate.SYNC_MODE_NEVER) {
      Log.d("bcl", "syncAllGames was set to never");
      return;
    }
    Synchronizer.getInstance().syncGames();
  }

  public String fielderString(int fielderPosition) {
    String fielderText = "";
    switch (fielderPosition) {
      case 1:
        fielderText = "pitcher";
        break;
      case 2:
        fielderText = "catcher";
        break;
      case 3:
        fielderText = "first baseman";
        break;
      case 4:
        fielderText = "second baseman";
        break;
      case 5:
        fielderText = "third baseman";
        break;
      case 6:
        fielderText = "shortstop";
        break;
      case 7:
        fielderText = "left fielder";
        break;
      case 8:
        fielderText = "center fielder";
        break;
      case 9:
        fielderText = "right fielder";
        break;
      case 10:
        fielderText = "other fielder";
        break;
      case 11:
        fielderText = "designated hitter";
        break;
      case 0:
      default:
        fielderText = "";
        break;
    }
    return fielderText;
  }

  public String getTargetBaseText(int targetBaseBase) {
    String targetBase;
    if (targetBaseBase == 1) {
      targetBase = "first";
    } else if (targetBaseBase == 2) {
      targetBase = "second";
    } else if (targetBaseBase == 3) {
      targetBase = "third";
    } else {
      targetBase = "home";
    }
    return targetBase;
  }
  private class SendTweetTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... args) {
      Boolean doReturn = true;
      String tweet = args[0];
      if (null == tweet) {
        return doReturn;
      }

      if (tweet.length() > 280) {
        tweet = tweet.substring(0, 280);
      }
      TwitterWrapper.send(tweet);

      return doReturn;
    }

  }

  public static class SendFullGamecastAsync extends AsyncTask<Object, Integer, String> {
    SendFullGamecastListener caller;
    int callbackCode;
    public SendFullGamecastAsync(SendFullGamecastListener caller, int callbackCode) {
      this.caller = caller;
      this.callbackCode = callbackCode;
    }

    public void setListener(SendFullGamecastListener caller) {
      this.caller = caller;
    }

    @Override
    protected String doInBackground(Object... args) {
      GameRecord gameRecord = (GameRecord) args[0];
      String result = "";
      try {
        boolean isPublish = true;
        gameRecord.sendGamecastMetadata(isPublish);
        gameRecord.sendGamecastCreation(isPublish);

        StringBuilder sb = new StringBuilder(48000);
        boolean isFirst = true;
        for (int i = 1; i < gameRecord.currentUpdateIndex + 1; i++) {
          if (isFirst) {
            isFirst = false;
          } else {
            sb.append("\n#\n");
          }
          String xml = gameRecord.updateList.get(i).getXML(i);
          sb.append(xml);
          int percent = (int) ((((i * 100) / gameRecord.currentUpdateIndex + 1) * 0.75));
          this.publishProgress(percent);
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cguid", Utility.getDeviceId()));
        params.add(new BasicNameValuePair("gguid", gameRecord.guid));
        params.add(new BasicNameValuePair("seq", "1"));
        params.add(new BasicNameValuePair("batch", "1"));
        params.add(new BasicNameValuePair("data", sb.toString()));

        try {
          result = Utility.postData("http://dc." + AppDelegate.SCORECAST_SERVER_URL + "/publish.jsp", params);
          if (result.startsWith("SUCCESS")) {
            result = "Sync Completed Successfully";
          } else {
            result = "Sync Failed: Please check your internet connection and try again later";
          }

        } catch (Exception e) {
          System.out.println(e.toString());
          result = e.toString();
        } finally {
          Utility.log("result: " + result);
        }

        this.publishProgress(100);


      } catch (Exception e) {
        System.out.println(e.toString());
      }
      return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      int percent = values[0];
      if (caller != null) {
        caller.setProgressPercent(percent);
      }
    }


    @Override
    protected void onPostExecute(String result) {
      if (caller != null) {
        caller.sendGamecastComplete(result, callbackCode);
      }
    }

  }

  public interface SendFullGamecastListener {
    public void sendGamecastComplete(String result, int callbackCode);
    public void setProgressPercent(int percent);

  }

  private class SendScorecastTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... args) {
      Boolean doReturn = true;





      ArrayList<NameValuePair> params = new ArrayList<>();
      params.add(new BasicNameValuePair("cguid", Utility.getDeviceId()));
      params.add(new BasicNameValuePair("gguid", args[0]));
      params.add(new BasicNameValuePair("seq", args[1]));
      params.add(new BasicNameValuePair("data", args[2]));
      if (args.length > 3) {
        params.add(new BasicNameValuePair("sport", args[3]));
      }

      if (args.length > 4) {
        params.add(new BasicNameValuePair("type",  args[4]));
      }

      try {
        String postreturn = "";
        postreturn = Utility.postData("http://dc." + AppDelegate.SCORECAST_SERVER_URL + "/publish.jsp", params);

        System.out.println("BCL: " + postreturn);
      } catch (Exception e) {
        System.out.println(e.toString());
      }
      return doReturn;
    }

  }

}
