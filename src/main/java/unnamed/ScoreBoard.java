package unnamed;

import com.jarbull.efw.manager.EMidlet;
import com.jarbull.efw.manager.ag;

/**
 * Keeps the best score handed to it, under "highscore" in the settings.
 */
public final class ScoreBoard {

    private int score;

    public void setScore(int score) {
        this.score = score;
    }

    /** Stores the score when it beats the stored best. */
    public void save() {
        ag settings = EMidlet.getInstance().getSettings();
        int best = 0;
        try {
            best = Integer.parseInt(settings.a("highscore"));
        } catch (Exception e) {
        }
        if (score > best) {
            settings.a(new SettingEntry("highscore", Integer.toString(score)));
        }
    }
}
