/*
 * Builds a bottom navigation table with five toggle buttons and two hidden badge images, and swaps
 * screen views inside a placeholder table owned by the caller. The placeholder and the views must
 * be set through the setters before any button fires. A click on button i calls
 * setActiveButton(i), which checks that button, unchecks the others, refreshes the target view,
 * logs a screen event and records activeButton. Only HOME handles the initial -1 state, by adding
 * its view directly with no animation. Other switches go through onViewChanged, which slides left
 * or right depending on whether the new index is higher or lower than the old one.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.views.AchievementsView;

import java.util.ArrayList;

public class NavigationBar extends Table {
    Skin atlas;
    PixelArtGame game;

    /**
     * These values match the order of buttonList, so the loop index given to each click listener
     * is the constant for that button.
     */
    public static final int HOME=0;
    public static final int CREATE=1;
    public static final int PROFILE=2;
    public static final int STORE=3;
    public static final int ACHIEVEMENTS=4;

    private ArrayList<Button> buttonList = new ArrayList<Button>();
    /**
     * -1 means no view has been placed in the placeholder yet.
     */
    public int activeButton=-1;

    private Button homeButton;
    private Button createButton;
    private Button profileButton;
    private Button storeButton;
    private Button achievementsButton;

    private Image profileBadge;
    private Image achievementsBadge;
    private ScreenView homeContainer;
    private ScreenView profileContainer;
    private ScreenView storeContainer;
    private AchievementsView achievementsContainer;
    private Table placeholder;

    /**
     * Horizontal slide distance in pixels for view transitions.
     */
    private int TRANSITION_MOVE=400;
    
    public NavigationBar(Skin atlas, PixelArtGame game) {
        this.atlas=atlas;
        this.game=game;

        setBackground(atlas.getDrawable("navbar_background"));

        // Add the usual buttons

        Button.ButtonStyle buttonStyle1 = new Button.ButtonStyle();
        buttonStyle1.up= atlas.getDrawable("home");
        buttonStyle1.checked= atlas.getDrawable("home_checked");

        Button.ButtonStyle buttonStyle2 = new Button.ButtonStyle();
        buttonStyle2.up= atlas.getDrawable("create");
        buttonStyle2.checked= atlas.getDrawable("create_checked");

        Button.ButtonStyle buttonStyle3 = new Button.ButtonStyle();
        buttonStyle3.up= atlas.getDrawable("profile");
        buttonStyle3.checked= atlas.getDrawable("profile_checked");

        Button.ButtonStyle buttonStyle4 = new Button.ButtonStyle();
        buttonStyle4.up= atlas.getDrawable("store");
        buttonStyle4.checked= atlas.getDrawable("store_checked");

        Button.ButtonStyle buttonStyle5 = new Button.ButtonStyle();
        buttonStyle5.up= atlas.getDrawable("achievements");
        buttonStyle5.checked= atlas.getDrawable("achievements_checked");

        homeButton = new Button(buttonStyle1);
        createButton = new Button(buttonStyle2);
        profileButton = new Button(buttonStyle3);
        storeButton = new Button(buttonStyle4);
        achievementsButton = new Button(buttonStyle5);

        buttonList.add(homeButton);
        buttonList.add(createButton);
        buttonList.add(profileButton);
        buttonList.add(storeButton);
        buttonList.add(achievementsButton);

        // Spreads the buttons over a 1020-wide bar with eight gaps, taking the achievements
        // button's width for all five. For example, buttons 120 wide give (1020 - 600) / 8 = 52.5.
        final float padding=(1020-achievementsButton.getWidth()*5)/8;

        add(homeButton).left().padLeft(30).padRight(padding);
        add(createButton).center().padLeft(padding).padRight(padding);
        add(profileButton).center().padLeft(padding);

        profileBadge= new Image(atlas.getDrawable("badge"));
        // The badge is invisible until notifyProfile(true) sets its alpha to 1.
        profileBadge.getColor().a=0.0f;

        // The negative left pad tucks the badge over the profile button's upper corner. Its right
        // pad carries the gap that the profile button would otherwise have.
        add(profileBadge).padLeft(-30).padRight(padding).top();
        add(storeButton).center().padLeft(padding).padRight(padding);
        add(achievementsButton).right().padRight(30).padLeft(padding);

        achievementsBadge= new Image(atlas.getDrawable("badge"));
        achievementsBadge.getColor().a=0.0f;
        // The achievements badge gets a wider negative pad (-60) because no gap pad sits before
        // it.
        add(achievementsBadge).padLeft(-60).top();


        // Add listeners
        for (int i=0;i<buttonList.size();i++) {
            // Each listener captures its own index copy, so it activates the button at that
            // position in buttonList.
            final int finalI = i;
            buttonList.get(i).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    setActiveButton(finalI);
                }
            });
        }
    }

    public void setActiveButton(int button) {
        boolean active=true;
        switch (button) {
            case HOME:
                homeButton.setChecked(active);
                createButton.setChecked(!active);
                profileButton.setChecked(!active);
                storeButton.setChecked(!active);
                achievementsButton.setChecked(!active);
                // On the first activation there is no previous view to slide away, so the home
                // view is added directly.
                if (activeButton==-1) {
                    placeholder.add(homeContainer).expand().top();
                } else {
                    onViewChanged(activeButton, button, homeContainer);
                }
                activeButton = button;
                game.eventLogger.sendScreen(744);
                break;
            case CREATE:

                break;
            case PROFILE:
                // The profile view refreshes before the transition starts.
                profileContainer.refresh(false);
                homeButton.setChecked(!active);
                createButton.setChecked(!active);
                profileButton.setChecked(active);
                storeButton.setChecked(!active);
                achievementsButton.setChecked(!active);
                onViewChanged(activeButton, button, profileContainer);
                activeButton = button;
                game.eventLogger.sendScreen(367);
                break;
            case STORE:
                homeButton.setChecked(!active);
                createButton.setChecked(!active);
                profileButton.setChecked(!active);
                storeButton.setChecked(active);
                achievementsButton.setChecked(!active);
                onViewChanged(activeButton, button, storeContainer);
                // The refresh runs at once, but the view itself is placed later, when the queued
                // transition action runs.
                storeContainer.refresh();
                activeButton = button;
                game.eventLogger.sendScreen(37);
                break;
            case ACHIEVEMENTS:
                homeButton.setChecked(!active);
                createButton.setChecked(!active);
                profileButton.setChecked(!active);
                storeButton.setChecked(!active);
                achievementsButton.setChecked(active);
                onViewChanged(activeButton, button, achievementsContainer);
                achievementsContainer.refresh();
                activeButton = button;
                game.eventLogger.sendScreen(752);
                break;
        }
    }

    public void setHomeContainer(ScreenView homeContainer) {
        this.homeContainer=homeContainer;
    }

    public void setProfileContainer(ScreenView profileContainer) {
        this.profileContainer=profileContainer;
    }

    public void setStoreContainer(ScreenView storeContainer) {
        this.storeContainer=storeContainer;
    }

    public void setAchievementsContainer(AchievementsView achievementsContainer) {
        this.achievementsContainer=achievementsContainer;
    }

    public void setPlaceholder(Table placeholder) {
        this.placeholder=placeholder;
        placeholder.setTransform(true);
    }

    public ArrayList<Button> getButtonList() {
        return buttonList;
    }

    public void notifyAchievements(boolean active) {
        achievementsBadge.getColor().a= active ? 1f: 0f;
    }

    public void notifyProfile(boolean active) {
        profileBadge.getColor().a= active ? 1f : 0f;
    }

    /**
     * Any running transition is cancelled, and X and alpha are reset, so a fast second tap starts
     * from a clean state. When prev equals curr neither branch runs and the current view stays.
     */
    public void onViewChanged(int prev, int curr, final ScreenView view) {

        placeholder.clearActions();
        placeholder.setX(0f);
        placeholder.addAction(Actions.alpha(1.0f));

        // Moving to a higher index, the current view slides left and fades over 0.1 s. The content
        // is then replaced and shifted right by 800, and slides back left into place. X goes 0,
        // then -400, then 400, then 0.
        if (prev<curr) {
            placeholder.addAction(
                Actions.sequence(
                    Actions.parallel(
                        Actions.moveBy(-TRANSITION_MOVE,0,0.1f),
                        Actions.fadeOut(0.1f)
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            placeholder.clear();
                            placeholder.add(view).expand().top();
                            placeholder.setPosition(placeholder.getX()+TRANSITION_MOVE*2, placeholder.getY());
                            placeholder.addAction(
                                Actions.parallel(
                                    Actions.moveBy(-TRANSITION_MOVE,0,0.1f),
                                    Actions.fadeIn(0.1f)
                                )
                            );
                        }
                    })
                )
            );
        }

        // Moving to a lower index mirrors the forward slide. X goes 0, then 400, then -400, then
        // 0. The slide out takes 0.05 s while the fade takes 0.1 s, so the swap waits for the
        // longer fade.
        if (prev>curr) {
            placeholder.addAction(
                Actions.sequence(
                    Actions.parallel(
                        Actions.moveBy(TRANSITION_MOVE,0,0.05f),
                        Actions.fadeOut(0.1f)
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            placeholder.clear();
                            placeholder.add(view).expand().top();
                            placeholder.setPosition(placeholder.getX()-TRANSITION_MOVE*2, placeholder.getY());
                            placeholder.addAction(
                                Actions.parallel(
                                    Actions.moveBy(TRANSITION_MOVE,0,0.1f),
                                    Actions.fadeIn(0.1f)
                                )
                            );
                        }
                    })
                )
            );
        }
    }
}
