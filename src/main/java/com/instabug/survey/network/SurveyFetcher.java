/*
 * Fetches surveys through SurveyService and hands the parsed list, or any error, to the Callback
 * given at construction. A call to fetch does nothing unless features were fetched before,
 * SurveyFeatures reports surveys enabled, and the last sync time stored in SurveyState is more
 * than 10 seconds old. On success, the sync time is stamped first, then the JSON array is parsed
 * into Survey objects for the listener.
 */
package com.instabug.survey.network;

import android.content.Context;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.network.Request;
import com.instabug.survey.models.Survey;
import com.instabug.survey.settings.SurveyFeatures;
import com.instabug.survey.network.service.SurveyService;
import com.instabug.survey.state.SurveyState;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SurveyFetcher {

    private Callback listener;

    public SurveyFetcher(Callback callback){
        listener = callback;
    }

    public void fetch(Context context) throws IOException, JSONException {
        // Fetch only when features are known, surveys are enabled and more than 10 seconds passed since the last sync
        if (areFeaturesFetched() && SurveyFeatures.isEnabled() && System.currentTimeMillis() - SurveyState.getLastSyncTime() > 10000L) {
            SurveyService.getInstance().fetch(context, new Request.Callbacks() {
                @Override
                public void onFailed(Object throwable) {
                    handleError((Throwable) throwable);
                }

                @Override
                public void onSucceeded(Object response) {
                    handleSurveys((JSONArray) response);
                }

                public void handleSurveys(JSONArray response) {
                    try {
                        // The timestamp is written before parsing, so even a response that fails
                        // with JSONException starts a new 10-second wait before the next fetch.
                        SurveyState.setLastSyncTime(System.currentTimeMillis());
                        List<Survey> surveysList = Survey.fromJsonArray(response);
                        listener.onSurveysFetched(surveysList);
                    } catch (JSONException e) {
                        listener.onError(e);
                    }
                }

                public void handleError(Throwable error) {
                    listener.onError(error);
                }
            });
        }
    }
    /**
     * Delegates to InstabugCore, and fetch requires this to be true before calling SurveyService.
     */
    private boolean areFeaturesFetched() {
        return InstabugCore.isFeaturesFetchedBefore();
    }

    public interface Callback {
        void onSurveysFetched(List<Survey> surveysList);

        void onError(Throwable throwable);
    }
}
