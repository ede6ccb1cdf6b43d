/*
 * Reuses the expandable HTTPS card's layout and texts, but turns its learn-more button into a
 * read-more link that shows a localized HTML page. The HTML comes from a string resource, is
 * written to a file in the app's files directory, and that file's URL is handed to
 * WebViewActivity. Setup replaces the parent's setup completely, so this card sets no expand
 * toggling, dropdown arrow or animation callbacks.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.activity.WebViewActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class HTTPSWarningCard extends HTTPSExpandCard {

    /**
     * Kept here because showlocalhtml needs it for the files directory, the HTML resource and
     * starting the activity.
     */
    private Context context;

    public HTTPSWarningCard(Context context, String title, String description, int imageResId) {
        super(context, title, description, imageResId);
        this.context = context;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view != null) {
            learnMoreButton = (Button) view.findViewById(R.id.learn_more_btn);
            if (learnMoreButton != null) {
                // Only this click listener is set, not the parent's expand wiring, so a tap opens
                // the page instead of expanding the card.
                learnMoreButton.setText(R.string.read_more);
                learnMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsLogger.logContentSelected(HTTPSWarningCard.this.getClass().getSimpleName(), title + " On Click");
                        String htmlData = context.getString(R.string.https_filtering_html);
                        showlocalhtml(htmlData);
                    }
                });
            }
            titleView = (TextView) view.findViewById(com.pelvitec.util.R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.description);
            imageView = (ImageView) view.findViewById(com.pelvitec.util.R.id.image);

            if (titleView != null) {
                titleView.setText(title);
            }
            if (descriptionView != null) {
                descriptionView.setText(description);
            }
            if (imageView != null) {
                imageView.setImageDrawable(view.getResources().getDrawable(imageResId));
            }
        }
    }

    /**
     * Writes the given HTML to a file in the app's files directory and opens it in the web view.
     */
    public void showlocalhtml(String s) {
        // Every call writes to this same fixed file name, so only the latest HTML is kept.
        String htmlFileName = "localization_html.html";
        File path = context.getFilesDir();
        File file = new File(path, htmlFileName);
        String result = "file://" + path + "/" + htmlFileName;
        try{
            if (!file.exists()) {
                LOG.error("file not exist!");
                file.createNewFile();
            }
            // Opening without append truncates any earlier content before the new HTML is written.
            FileOutputStream output = new FileOutputStream(file);
            // Encoded as UTF-8 so that non-ASCII text in the localized HTML is written intact.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
            writer.write(s);
            writer.flush();
            writer.close();
        }
        catch (IOException ex){
            // A write failure is only printed, and the web view is still launched with the URL.
            ex.printStackTrace();
        }
        // The page URL and a title are passed as extras under the keys url and title.
        Intent intent =  new Intent(context.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url",result);
        intent.putExtra("title", "乐网");
        context.startActivity(intent);

    }
}
