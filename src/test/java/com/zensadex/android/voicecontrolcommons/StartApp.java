package com.zensadex.android.voicecontrolcommons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The README's start command: the host's part, played by Robolectric. It starts the app the way the
 * phone does (the manifest's launcher intent, or the component named by -Dstart with -Daction and
 * -Dextras=key=value;...), runs the services and activities that the app starts, taps the texts
 * named by -Dtap (separated by ';'; "say: words" speaks them to the phone's speech recognizer
 * instead), and after each step prints what the screen shows and what text-to-speech said, and
 * saves a screenshot (target/screen-N.png, each view drawn as a plain box with its text).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The application that every lookup, start, bind and preference write in this class goes
     * through.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers for the manifest's services that could be built and bound, keyed by class name.
     * start() treats a component as a service only if its class is a key here, and runServices()
     * delivers starts only to these.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Class names of the services whose onCreate has already run, so a later start of the same
     * service only calls onStartCommand.
     */
    private final Set<String> created = new HashSet<>();
    /**
     * Text-to-speech instances that have already been sent onInit, so each one is initialised only
     * once.
     */
    private final Set<TextToSpeech> voices = new HashSet<>();
    /**
     * The activity launched last, which show(), tap() and screenshot() work on; it stays null when
     * the start goes to a service or a broadcast and nothing launches an activity.
     */
    private Activity activity;
    /**
     * Number of the next screenshot; show() increments it, so the files are screen-0.png,
     * screen-1.png and so on.
     */
    private int step;
    /**
     * How many entries of the spoken-text list show() has already printed, so each show prints
     * only the new ones.
     */
    private int spoken;
    /**
     * The service intent handled last, compared by identity in runServices().
     */
    private Intent lastStart;

    @Test
    public void start() throws Exception {
        // The order matters: the crash handler and the stores are installed before anything of the
        // app runs, and the binders are registered before the first intent can start or bind a
        // service.
        PackageManager pm = app.getPackageManager();
        // a crash is shown before the app's handler (ACRA) ends the process
        final Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler();
        // The wrapper prints the crash to standard output and then passes it to the handler that
        // was installed before, so that handler still runs afterwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("\n!!! the app crashed in thread " + thread.getName() + ":");
            e.printStackTrace(System.out);
            crashes.uncaughtException(thread, e);
        });
        // the navigate command's places search answers from the replacement server of stubs/
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NavigateToAction.placesUrl", places.PlacesServer.start().url()).commit();
        // the phone's shared storage is mounted (the microphone test records there)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // An empty or missing -Dstart means the app is opened the way the launcher opens it.
        String start = System.getProperty("start", "");
        Intent intent;
        if (start.isEmpty()) {
            // The launcher activity found by the package manager is set as the explicit component,
            // so intent.getComponent() below is never null on this path.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = pm.resolveActivity(intent, 0);
            intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        } else {
            // A leading '.' is resolved against this class's package: for example,
            // ".activity.ConfigActivity" becomes
            // com.zensadex.android.voicecontrolcommons.activity.ConfigActivity.
            String name = start.startsWith(".") ? getClass().getPackage().getName() + start : start;
            intent = new Intent(System.getProperty("action")).setClassName(app, name);
            // Each entry is split at its first '=', so a value may itself contain '='. For
            // example, "q=a=b;x" puts the string extra q="a=b" and ignores x. Every extra is
            // stored as a String.
            for (String extra : System.getProperty("extras", "").split(";")) {
                if (extra.contains("=")) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
            }
        }
        // the phone's own stores, empty: SMS, contacts, call log
        for (String store : new String[] {"sms", "com.android.contacts", "call_log"}) {
            // Each authority is backed by an EmptyStore, so queries to these stores return no rows
            // and writes to them are dropped.
            Robolectric.setupContentProvider(EmptyStore.class, store);
        }
        // the phone's speech recognizer
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // The recognizer component is registered together with a RecognitionService intent filter,
        // so a lookup for that service interface resolves to it.
        shadowOf(pm).addServiceIfNotPresent(recognizer);
        shadowOf(pm).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // the phone has each service's binder ready when the app binds it
        for (ServiceInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            try {
                ServiceController<? extends Service> service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class));
                Intent bind = new Intent().setClassName(app, info.name);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, info.name), service.get().onBind(bind));
                services.put(info.name, service);
            } catch (Throwable e) {
                System.out.println("(service " + info.name + " can't be bound: " + e + ")");
            }
        }
        // Activities are recognised through the package manager. Services count only if they made
        // it into the map. Anything else is sent as a broadcast.
        ComponentName component = intent.getComponent();
        if (isActivity(component)) {
            launch(intent);
        } else if (services.containsKey(component.getClassName())) {
            app.startService(intent);
        } else {
            System.out.println("broadcast " + intent);
            app.sendBroadcast(intent);
        }
        // The first screen (screen-0) is printed only after the start has settled.
        settle();
        show();
        // Entries are trimmed, and empty entries are skipped, so a trailing ';' does nothing. For
        // example, "-Dtap=Settings;say: call home" taps Settings and then speaks "call home", with
        // a settle and a show after each.
        for (String tap : System.getProperty("tap", "").split(";")) {
            if (tap.trim().startsWith("say:")) {
                System.out.println("\n>>> say \"" + tap.substring(tap.indexOf(':') + 1).trim() + "\"");
                say(tap.substring(tap.indexOf(':') + 1).trim());
                settle();
                show();
            } else if (!tap.trim().isEmpty()) {
                System.out.println("\n>>> tap \"" + tap.trim() + "\"");
                tap(tap.trim());
                settle();
                show();
            }
        }
    }

    /** A phone store with no rows. */
    public static class EmptyStore extends android.content.ContentProvider {
        /**
         * The store keeps nothing: query returns an empty cursor with the requested columns (or no
         * columns when the projection is null), insert returns null, and delete and update report
         * 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return new android.database.MatrixCursor(projection == null ? new String[0] : projection);
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Tells activities apart from everything else: getActivityInfo throws NameNotFoundException
     * for any component that is not a known activity.
     */
    private boolean isActivity(ComponentName component) {
        try {
            app.getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        // The component's class must extend Activity; otherwise asSubclass throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // created first, so that the services that it starts run before their bindings connect
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // The new activity becomes the current one for show() and tap() straight away, before its
        // remaining lifecycle calls run.
        activity = controller.get();
        runServices();
        // The remaining lifecycle steps run after the services, so the activity becomes visible
        // with its service starts already delivered.
        controller.start().postCreate(null).resume().visible();
    }

    /** Runs what the app started: its own services and activities; others are only named. */
    private void settle() throws Exception {
        // Each round delivers the pending service starts, sleeps 100 ms so background threads can
        // progress, idles the main looper, and then handles at most one started activity. It
        // returns at the first round after the tenth that finds no started activity, so a settle
        // lasts at least 11 rounds (about 1.1 s) and at most 20.
        for (int round = 0; round < 20; round++) {
            runServices();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                if (round > 9) {
                    return;
                }
            } else if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName()) || !isActivity(next.getComponent())) {
                System.out.println("(the app asks the phone to open: " + next + ")");
            } else {
                launch(next);
            }
        }
    }

    /** The user speaks to the recognizer that the app listens with. */
    private void say(String words) throws Exception {
        // Only the most recently created recognizer hears the words.
        SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (listening == null) {
            System.out.println("(nothing listens)");
            return;
        }
        ShadowSpeechRecognizer recognizer = Shadow.extract(listening);
        // End of speech is delivered first and the app is settled before the results arrive, so
        // whatever the app does at end of speech has run by then. The results hold a single
        // candidate: the words as given.
        recognizer.triggerOnEndOfSpeech();
        settle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        recognizer.triggerOnResults(results);
    }

    /**
     * Runs on every settle round and before an activity's start: it initialises the newest
     * text-to-speech instance and then drains the queue of started services.
     */
    private void runServices() {
        // the phone's text-to-speech engine comes up for each new client
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // voices.add returns false for an instance it already holds, so onInit(SUCCESS) reaches
        // each new instance's listener only once.
        if (voice != null && voices.add(voice) && shadowOf(voice).getOnInitListener() != null) {
            shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started == lastStart) {
                // Robolectric lists a bind as a start too; the app binds with its start's intent
                continue;
            }
            lastStart = started;
            // Starts without a component, or for a class not in the map, are only printed.
            ServiceController<? extends Service> service = started.getComponent() == null ? null : services.get(started.getComponent().getClassName());
            if (service == null) {
                System.out.println("(service not in the app: " + started + ")");
            } else {
                System.out.println("(service started: " + started + ")");
                // called directly: the controller's calls would idle, and connect a binding first
                if (created.add(started.getComponent().getClassName())) {
                    service.get().onCreate();
                }
                service.get().onStartCommand(started, 0, created.size());
            }
        }
    }

    /**
     * The screen is printed as a header, the title, the tabs, the visible menu items and the text
     * of the view tree. After that come the showing dialog, new speech and the latest toast, and
     * then the screenshot is saved.
     */
    private void show() throws Exception {
        System.out.println("\n== screen " + step + ": " + (activity == null ? "no activity" : activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : "")));
        if (activity != null) {
            // The support action bar's title is preferred when there is one; otherwise the
            // activity's own title is used.
            ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
            System.out.println("title: " + (bar != null ? bar.getTitle() : activity.getTitle()));
            if (bar != null && bar.getTabCount() > 0) {
                StringBuilder tabs = new StringBuilder("tabs:");
                for (int i = 0; i < bar.getTabCount(); i++) {
                    // The selected tab is marked with "[*". For example, with two tabs and the
                    // first selected, the line reads "tabs: [*A] [B]".
                    tabs.append(bar.getSelectedNavigationIndex() == i ? " [*" : " [").append(bar.getTabAt(i).getText()).append(']');
                }
                System.out.println(tabs);
            }
            StringBuilder items = new StringBuilder("menu:");
            // The menu is rebuilt on each show, so items that the activity hides or shows in its
            // current state are reflected.
            Menu menu = menu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.append(" | ").append(menu.getItem(i).getTitle());
                }
            }
            System.out.println(items);
            print(activity.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // spoken counts down across the entries that were already printed. For example, with 2
        // printed before and 3 in the list now, the checks see 2 and 1 (skipping the first two
        // entries) and then 0 (printing the third).
        for (String said : voice == null ? new ArrayList<String>() : shadowOf(voice).getSpokenTextList()) {
            if (spoken-- <= 0) {
                System.out.println("spoken: " + said);
            }
        }
        // After printing, spoken is reset to the full list size so the next show starts after the
        // last printed entry.
        spoken = voice == null ? 0 : shadowOf(voice).getSpokenTextList().size();
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The file is target/screen-N.png under the working directory, using the current step
        // before it is incremented.
        File png = new File(System.getProperty("user.dir"), "target/screen-" + step++ + ".png");
        // The dialog is drawn only while it is showing.
        screenshot(dialog != null && dialog.isShowing() ? dialog : null, png);
        System.out.println("screenshot: " + png);
    }

    /**
     * A fresh menu is filled by the activity's own create and prepare callbacks, so it matches the
     * activity's current state; this needs a current activity.
     */
    private Menu menu() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Shown on the screen: visible and not clipped away (as the pager's other pages are). */
    private static boolean onScreen(View view) {
        // A root view, whose parent is not a View, only needs to be visible. Any other view must
        // also have part of it inside its ancestors' clip, which getGlobalVisibleRect reports; an
        // off-screen pager page fails this test.
        return view.getVisibility() == View.VISIBLE && (view.getParent() instanceof View ? view.getGlobalVisibleRect(new Rect()) : true);
    }

    /**
     * Walks depth first and stops at any view that is not on screen, so hidden subtrees are left
     * out. The indent stays the same at every depth; it is repeated only after newlines inside a
     * text. Empty texts are skipped, and button texts are shown in brackets.
     */
    private static void print(View view, String indent) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + webText((WebView) view).replace("\n", "\n" + indent));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace("\n", "\n" + indent);
            System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * The HTML comes from the last loadDataWithBaseURL, else the last loadData, else "". Opening
     * li, h3 and p tags become newlines and all other tags are removed. For example,
     * "<h3>Help</h3><p>Say call</p>" becomes "Help\nSay call" after trimming.
     */
    private static String webText(WebView view) {
        String html = shadowOf(view).getLastLoadDataWithBaseURL() != null ? shadowOf(view).getLastLoadDataWithBaseURL().data
                : shadowOf(view).getLastLoadData() != null ? shadowOf(view).getLastLoadData().data : "";
        return html.replaceAll("<(li|h3|p)>", "\n").replaceAll("<[^>]*>", "").trim();
    }

    /**
     * The search covers the showing dialog first and then the activity. From the matching view it
     * climbs through the ancestors: an item click is used if that view's parent is an AdapterView,
     * and otherwise the first clickable view is clicked. If nothing matches, a visible menu item
     * whose title equals the text, ignoring case, is selected instead.
     */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null && activity != null) {
            view = find(activity.getWindow().getDecorView(), text);
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        Menu menu = menu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && text.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        System.out.println("(nothing to tap shows \"" + text + "\")");
    }

    /**
     * Depth-first, pre-order search that returns the first TextView (buttons included) whose
     * trimmed text equals the text, ignoring case. Subtrees that are not on screen are not
     * searched.
     */
    private static View find(View view, String text) {
        if (!onScreen(view)) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void screenshot(Dialog dialog, File png) throws Exception {
        // AWT is switched to headless mode before any image or font is used.
        System.setProperty("java.awt.headless", "true");
        View root = activity != null ? activity.getWindow().getDecorView() : dialog != null ? dialog.getWindow().getDecorView() : null;
        // The image takes the activity's decor size, falling back to the dialog's, and uses
        // 320x480 when there is no root or it has not been laid out.
        int width = root != null && root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root != null && root.getHeight() > 0 ? root.getHeight() : 480;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setClip(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        if (activity != null) {
            draw(g, activity.getWindow().getDecorView());
        }
        if (dialog != null) {
            // A translucent black layer (alpha 120 of 255) dims the activity, and the dialog's box
            // is then drawn over it in white.
            g.setColor(new Color(0, 0, 0, 120));
            g.fillRect(0, 0, width, height);
            View decor = dialog.getWindow().getDecorView();
            int[] at = new int[2];
            decor.getLocationOnScreen(at);
            g.setColor(Color.WHITE);
            g.fillRect(at[0], at[1], decor.getWidth(), decor.getHeight());
            draw(g, decor);
        }
        g.dispose();
        // The target folder is created if it is not there yet.
        png.getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
    }

    /** Draws the text at x, y, wrapped at the width (to the screen's edge: text isn't measured here). */
    private static void text(Graphics2D g, String text, int x, int y, int width) {
        FontMetrics metrics = g.getFontMetrics();
        int line = y + metrics.getAscent() + 2;
        for (String paragraph : text.split("\n")) {
            StringBuilder row = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (row.length() > 0 && metrics.stringWidth(row + " " + word) > width - 8) {
                    g.drawString(row.toString(), x + 4, line);
                    line += metrics.getHeight();
                    row.setLength(0);
                }
                row.append(row.length() > 0 ? " " : "").append(word);
            }
            g.drawString(row.toString(), x + 4, line);
            line += metrics.getHeight();
        }
    }

    /**
     * Views that are not on screen, or that have zero width or height, are skipped together with
     * their children. Buttons and images are drawn as plain boxes, and texts are written over
     * them.
     */
    private static void draw(Graphics2D g, View view) {
        if (!onScreen(view) || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (view.getBackground() instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        if (view instanceof Button) {
            g.setColor(new Color(0xDDDDDD));
            g.fillRect(at[0] + 2, at[1] + 2, view.getWidth() - 4, view.getHeight() - 4);
            g.setColor(Color.GRAY);
            g.drawRect(at[0] + 2, at[1] + 2, view.getWidth() - 4, view.getHeight() - 4);
        } else if (view instanceof ImageView) {
            g.setColor(new Color(0x9DB8E0));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            Color color = new Color(((TextView) view).getCurrentTextColor());
            // This is a weighted brightness. For example, white gives 255*299 + 255*587 + 255*114
            // = 255000, which is above 190000, so it gets the dark box; black gives 0. Buttons
            // never get the dark box.
            if (!(view instanceof Button) && color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114 > 190000) {
                // light text is drawn on a dark box, as on the action bar
                g.setColor(new Color(0x37474F));
                g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
            }
            g.setColor(color);
            // The wrap width runs from the view's left edge to the image's right edge.
            text(g, ((TextView) view).getText().toString(), at[0], at[1], g.getClipBounds().width - at[0]);
        }
        if (view instanceof WebView) {
            g.setColor(Color.BLACK);
            text(g, webText((WebView) view), at[0], at[1], g.getClipBounds().width - at[0]);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            draw(g, ((ViewGroup) view).getChildAt(i));
        }
    }
}
