/*
 * Builds a two-tab screen: one tab shows a scrolling grid of achievement cards, the other a
 * leaderboard fetched from the game services interface. The constructor creates one card per entry
 * in the achievement manager's list, in that list's order, and updateProgress later refreshes the
 * cards by index against the same list, so the two must stay aligned. Tab clicks swap what a
 * shared placeholder table holds. The ranking tab first calls buildRanking, which shows a spinning
 * image until scores arrive on a listener and are laid out on the render thread. Cards report
 * claimable rewards through the badge callback.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.ScreenView;
import com.zalmetec.pixelart.UI.TabbedBar;
import com.zalmetec.pixelart.data.AchievementGO;
import com.zalmetec.pixelart.data.PlayerScore;
import com.zalmetec.pixelart.listener.BadgeCallback;
import com.zalmetec.pixelart.listener.DownloadListener;
import com.zalmetec.pixelart.listener.LeaderboardDataListener;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AchievementsView extends ScreenView {
    /**
     * Filled in the achievement manager's list order; updateProgress relies on card i matching
     * list entry i.
     */
    private ArrayList<AchievementCard> achievementCards;
    private ArrayList<PlayerScore> playerScores;

    /**
     * Set before the leaderboard request goes out, so repeated ranking-tab clicks issue at most
     * one request. Nothing resets it, so the list is never fetched again.
     */
    private boolean rankingBuilded;

    private Label.LabelStyle textStyle;
    private Label.LabelStyle progressLabelStyle;
    private Label.LabelStyle progressLabelDisabledStyle;
    private Label.LabelStyle subStyle;

    private Comparator<PlayerScore> comparator;

    private PixelArtGame game;
    private Skin atlas;
    private BadgeCallback callback;

    private Table placeholder, achievements, ranking;
    Image loadingImage;
    private ScrollPane rankingPane;

    public AchievementsView(final PixelArtGame game, Skin atlas, BadgeCallback callback) {
        achievementCards = new ArrayList<>();
        playerScores = new ArrayList<>();

        rankingBuilded = false;
        this.textStyle = new Label.LabelStyle();
        this.progressLabelStyle = new Label.LabelStyle();
        this.progressLabelDisabledStyle = new Label.LabelStyle();
        this.subStyle = new Label.LabelStyle();

        // Orders scores from highest to lowest. Equal scores compare as 0, and Collections.sort is
        // stable, so tied players keep the order the service returned them in.
        comparator = new Comparator<PlayerScore>(){
            @Override
            public int compare(PlayerScore item0, PlayerScore item1) {
                if (item0.score < item1.score) {
                    return 1;
                }else if(item0.score > item1.score){
                    return -1;
                }else{
                    return 0;
                }
            }
        };

        this.game = game;
        this.atlas = atlas;
        this.callback = callback;

        placeholder = new Table();
        achievements = new Table();
        ranking = new Table();

        // The ranking table starts out holding only the loading spinner, sized to the content area
        // below the 140-pixel tab bar; buildRanking clears it when scores arrive.
        ranking.setSize(1080, Params.NAVCONTAINER_HEIGHT);
        loadingImage = new Image(atlas.getDrawable("loading"));
        loadingImage.setScaling(Scaling.none);
        // The spin runs until buildRanking clears the image's actions.
        loadingImage.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-360, 1.5f)));
        loadingImage.setSize(1080, Params.NAVCONTAINER_HEIGHT - 140);
        loadingImage.setOrigin(Align.center);
        ranking.add(loadingImage).size(1080, Params.NAVCONTAINER_HEIGHT - 140).expand().center();

        // The second tab puts this pane, not the bare ranking table, into the placeholder.
        rankingPane = new ScrollPane(ranking);
        placeholder.setSize(1080, Params.NAVCONTAINER_HEIGHT);

        final TabbedBar tabbedBar = new TabbedBar(atlas);
        tabbedBar.setSize(1080, 140);
        tabbedBar.addTab(game.textBundle.get("menu_achievements_label"));
        tabbedBar.addTab(game.textBundle.get("menu_achievements_ranking"));

        tabbedBar.build();
        tabbedBar.setActiveTab(0);

        tabbedBar.getTabsList().get(0).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Refreshes card progress before showing the grid, so changes made while the
                // ranking tab was visible show up.
                updateProgress();
                tabbedBar.setActiveTab(0);
                // Clearing first keeps exactly one of the two views in the placeholder at a time.
                placeholder.clear();
                placeholder.add(achievements).expand();
            }
        });

        tabbedBar.getTabsList().get(1).addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // After its first call buildRanking returns at once, so later clicks only show the
                // existing table again.
                buildRanking();
                tabbedBar.setActiveTab(1);
                placeholder.clear();
                placeholder.add(rankingPane).expand();
            }
        });

        add(tabbedBar).expand(true, false).size(1080, 140);
        row();
        add(placeholder).expand();

        textStyle.font = atlas.getFont("semibold_35");
        textStyle.fontColor = atlas.getColor("dark-color");

        subStyle.font = atlas.getFont("semibold_25");
        subStyle.fontColor = atlas.getColor("light-color");

        Table table = new Table();

        for(AchievementGO achievement : game.achievementManager.list){
            // A card counts as claimed only when the achievement's state is 2; other states get
            // the progress layout or the claim button, depending on the percentage.
            AchievementCard achievementCard = new AchievementCard(achievement.id, achievement.name, achievement.description, achievement.getPercentageCompleted(), achievement.reward, achievement.state == 2);
            achievementCards.add(achievementCard);

            // Any card that opens with its claim button available raises the badge.
            if(achievementCard.isNotified()) this.callback.notifyBadge(true);
        }

        // Cards are laid out two per row, separated by dividers
        for(int i = 0; i < achievementCards.size(); i++){
            table.row().padTop(30).padBottom(30);
            table.add(achievementCards.get(i)).padRight(30);
            table.add(new Image(atlas.getDrawable("div_v"))).width(4);
            // The increment inside the call moves i to the right-hand card, so each pass consumes
            // two cards.
            table.add(achievementCards.get(++i)).padLeft(30);
            table.row();
            // Here i is the right card's index, so a divider row is added only when more cards
            // follow. With four cards the first pass ends at i = 1 (1 < 3, dividers added) and the
            // second at i = 3 (3 < 3 is false, none after the last row).
            if(i < achievementCards.size() - 1 ){
                table.add(new Image(atlas.getDrawable("div_h"))).height(4).padRight(30);
                // The empty middle cell lines up with the vertical divider column.
                table.add();
                table.add(new Image(atlas.getDrawable("div_h"))).height(4).padLeft(30);
            }
        }

        // The grid scrolls inside the achievements table, which is what tab 0 puts back into the
        // placeholder.
        achievements.add(new ScrollPane(table)).expand().top();

        placeholder.add(achievements).expand();
    }

    /**
     * Pushes each achievement's current percentage and state into the card at the same index. It
     * only ever raises the badge; the claim handler lowers it and then calls this method, so any
     * other claimable card raises it again.
     */
    public void updateProgress(){
        for(int i = 0; i < game.achievementManager.list.size(); i++){
            achievementCards.get(i).updateProgress(game.achievementManager.list.get(i).getPercentageCompleted(), game.achievementManager.list.get(i).state);
            if(achievementCards.get(i).isNotified()) this.callback.notifyBadge(true);
        }
    }

    public void buildRanking(){
        if(rankingBuilded) return;
        // Set before checking the service, so a missing interface also leaves the flag set and the
        // spinner showing.
        rankingBuilded = true;
        System.out.println("RANK CREO");
        System.out.println("?????");
        if(game.gameServicesInterface != null){
            game.gameServicesInterface.getLeaderboardData(new LeaderboardDataListener() {
                @Override
                public void onScoresUpdated(final ArrayList<PlayerScore> scores) {
                    // The listener may be called off the render thread; postRunnable moves all
                    // scene changes onto it.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the spinner; clearing its actions stops the rotation.
                            ranking.clear();
                            loadingImage.clearActions();
                            playerScores = scores;
                            // Sorts the received list in place, highest score first.
                            Collections.sort(playerScores, comparator);
                            // rank is the label for the next listed card. penultimPlayer holds the
                            // current user when they are kept out of the main list, to be shown
                            // after a separator.
                            long rank = 1;
                            PlayerScore penultimPlayer = null;
                            for(final PlayerScore playerScore : playerScores){
                                // Up to 30 players are listed. If the current user comes up while
                                // rank is 30, they are held aside instead, the next player fills
                                // that slot labelled 31, and everyone after is skipped. If the
                                // user is 35th, players 1 to 30 are listed as 1 to 30 and the user
                                // is held aside. If the user is within the first 29, they are
                                // listed normally and nothing is held aside.
                                if(!playerScore.isMyUser() || rank != 30){
                                    if(rank < 31) {
                                        // Once the user has been held aside, labels shift up by
                                        // one, so listed players keep their positions in the
                                        // sorted order.
                                        playerScore.rank = (penultimPlayer != null ? rank + 1 : rank);
                                        final RankingCard card = new RankingCard(playerScore);
                                        // The card is added at once with the default avatar; the
                                        // downloaded icon replaces it when the download completes.
                                        game.fileHelper.downloadRankingIcon(playerScore.url, playerScore.name, new DownloadListener() {
                                            @Override
                                            public void onDownloadCompleted(final Texture texture) {
                                                // Texture filtering and the drawable swap run on the
                                                // render thread.
                                                Gdx.app.postRunnable(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                                                        card.updateDrawable(new SpriteDrawable(new Sprite(texture)));
                                                    }
                                                });
                                            }
                                        });
                                        ranking.add(card).left();
                                        ranking.row();
                                        rank++;
                                        continue;
                                    }else{
                                        // Beyond the listed players, only the current user is
                                        // kept; everyone else is skipped.
                                        if(!playerScore.isMyUser()) continue;
                                    }
                                }
                                // Reached only for the current user, either at slot 30 or after
                                // the first 30.
                                penultimPlayer = playerScore;
                            }

                            // The held-aside user appears at the bottom after a separator card.
                            // Their card shows whatever rank their PlayerScore already carries,
                            // since this method does not assign one to them.
                            if(penultimPlayer != null){
                                RankingCard separator = new RankingCard();
                                ranking.add(separator).left();
                                ranking.row();
                                final RankingCard card = new RankingCard(penultimPlayer);
                                game.fileHelper.downloadRankingIcon(penultimPlayer.url, penultimPlayer.name, new DownloadListener() {
                                    @Override
                                    public void onDownloadCompleted(final Texture texture) {
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                                                card.updateDrawable(new SpriteDrawable(new Sprite(texture)));
                                            }
                                        });
                                    }
                                });
                                ranking.add(card).left();
                                ranking.row();
                            }
                        }
                    });
                }
            });
        }

    }

    @Override
    public void refresh() {
        // Refreshes only achievement progress; the ranking is left as it is.
        updateProgress();
    }

    /**
     * Shows one achievement as an icon-and-reward panel beside a title, a description and a Stack
     * whose visible layer is the progress bar, the claim button or the claimed mark.
     */
    private class AchievementCard extends Table{
        /**
         * True only when the card was built already claimed; updateProgress then never changes the
         * card.
         */
        boolean wasClaimed = false;
        /**
         * True while the claim button is available and has not been clicked; the view reads it to
         * raise the badge.
         */
        boolean notified = false;

        /**
         * Stack draws its children in the order they were added, so claimedImage, always added
         * first, sits beneath the other layers.
         */
        Stack stack = new Stack();
        TextButton claimButton;
        Image claimedImage;
        ProgressBar progressBar;
        Label progressLabel;


        public AchievementCard(final String id, String title, String description, float percentage, final int reward, boolean claimed) {
            Table background = new Table();
            background.setBackground(atlas.getDrawable("achievements_card"));
            background.add(new Image(atlas.getDrawable("achievement_" + id))).colspan(2).pad(10);
            background.row();
            background.add(new Image(atlas.getDrawable("coin_medium"))).right();
            background.add(new Label("x" + reward, textStyle)).left().padLeft(5);

            Table right = new Table();
            Label titleLabel = new Label(title, textStyle);
            titleLabel.setAlignment(Align.center);
            titleLabel.setWrap(true);

            Label descriptionLabel = new Label(description, subStyle);
            descriptionLabel.setAlignment(Align.center);
            descriptionLabel.setWrap(true);

            TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
            buttonStyle.up = atlas.getDrawable("button_claim");
            buttonStyle.down = atlas.getDrawable("button_claim_down");
            buttonStyle.font = atlas.getFont("semibold_35");
            buttonStyle.fontColor = atlas.getColor("dark-color");

            claimButton = new TextButton(game.textBundle.get("menu_claim"), buttonStyle);
            claimedImage = new Image(atlas.getDrawable("claimed"));
            claimedImage.setScaling(Scaling.stretchY);

            claimButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    System.out.println("id " + id);
                    game.eventLogger.achievementRequested(id);
                    game.sfxManager.click();
                    game.sfxManager.coins();
                    // The badge is lowered and updateProgress runs before setClaimed, so other
                    // claimable cards raise it again. This card's button is still enabled at that
                    // point, so the state 1 branch does not set notified again; the button is
                    // disabled only afterwards.
                    notified = false;
                    callback.notifyBadge(false);
                    AchievementsView.this.updateProgress();
                    game.topBar.updateCoins(reward);
                    game.userData.increaseCoins(reward);
                    game.achievementManager.setClaimed(id);

                    // Disabled before the fade, so a second tap during the animation cannot claim
                    // the reward twice.
                    claimButton.setTouchable(Touchable.disabled);
                    claimButton.addAction(Actions.sequence(
                            Actions.fadeOut(0.2f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    claimedImage.setOrigin(Align.center);
                                    // The claimed mark pops from 70% scale back to full while
                                    // fading in, where the button was.
                                    claimedImage.addAction(Actions.parallel(
                                        Actions.sequence(
                                            Actions.scaleTo(0.7f, 0.7f),
                                            Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut)
                                        ),
                                        Actions.fadeIn(0.2f)
                                    ));
                                }
                            })
                    ));
                }
            });
            // Disabled by default; it is enabled only where the card is claimable.
            claimButton.setTouchable(Touchable.disabled);

            ProgressBar.ProgressBarStyle progressStyle = new ProgressBar.ProgressBarStyle();
            progressStyle.background = atlas.getDrawable("progressbar");
            progressStyle.disabledBackground = atlas.getDrawable("progressbar_disabled");
            progressStyle.knobBefore = atlas.getDrawable("progressbar_knob");
            // The range 0 to 1 matches the completion fraction, in steps of 0.01.
            progressBar = new ProgressBar(0, 1, 0.01f, false, progressStyle);
            progressBar.setValue(percentage);

            // Each card overwrites the view's shared style fields with these skin styles, which
            // updateProgress reads later.
            progressLabelStyle = atlas.get("semibold_35_dark", Label.LabelStyle.class);
            progressLabelDisabledStyle = atlas.get("semibold_35_light", Label.LabelStyle.class);
            // The percentage is truncated: 0.456 gives 45, and 0.004 gives 0, which takes the
            // disabled look below.
            int progressPercentage = (int) (percentage * 100);
            progressLabel = new Label(String.valueOf(progressPercentage + "%"), progressLabelStyle);
            progressLabel.setAlignment(Align.center);

            // At 0% the bar is disabled so disabledBackground shows, the knob is removed from this
            // card's own style, and the label takes the light style.
            if(progressPercentage == 0){
                progressBar.setDisabled(true);
                progressStyle.knobBefore = null;
                progressLabel.setStyle(progressLabelDisabledStyle);
                progressLabel.getStyle().fontColor = atlas.getColor("light-color");
                progressLabel.setText(String.valueOf("0" + "%"));
            }

            // All four layers start invisible; the branch below makes visible only the one for the
            // card's state.
            claimedImage.getColor().a = 0;
            progressLabel.getColor().a = 0;
            progressBar.getColor().a = 0;
            claimButton.getColor().a = 0;

            stack.add(claimedImage);
            if(!claimed){
                // A percentage of 1 or more with no claim means the reward is ready to collect.
                if(percentage < 1){
                    progressLabel.getColor().a = 1;
                    progressBar.getColor().a = 1;
                    stack.add(progressBar);
                    stack.add(progressLabel);
                }else{
                    claimButton.getColor().a = 1;
                    claimButton.setTouchable(Touchable.enabled);
                    notified = true;
                    stack.add(claimButton);
                }
            }else{
                wasClaimed = true;
                claimedImage.getColor().a = 1;
            }

            right.add(titleLabel).width(270).top().padTop(10).padBottom(10);
            right.row();
            right.add(descriptionLabel).width(270).top();
            right.row();
            right.add(stack).width(250).expand().bottom();

            add(background).expand().left().padRight(15);
            add(right).height(270).expand().right();
        }
        /**
         * Rebuilds the stack for a new percentage and state. Below 1 it shows the bar and label.
         * At 1 or above, state 1 shows the claim button over the hidden claimed mark and state 2
         * shows only the claimed mark. Any other state leaves the stack unchanged.
         */
        public void updateProgress(float percentage, int state){
            if(!wasClaimed){
                if(percentage < 1){
                    // Clearing also removes the claimed mark and the button, so only the progress
                    // layers remain.
                    stack.clear();
                    stack.add(progressBar);
                    stack.add(progressLabel);
                    int progressPercentage = (int) (percentage * 100);
                    if(progressPercentage == 0){
                        progressBar.setDisabled(true);
                        progressBar.getStyle().knobBefore = null;
                        progressLabel.setStyle(progressLabelDisabledStyle);
                        progressLabel.getStyle().fontColor = atlas.getColor("light-color");
                        progressLabel.setText(String.valueOf("0" + "%"));

                        progressLabel.getColor().a = 1;
                        progressBar.getColor().a = 1;
                    }else{
                        progressBar.setDisabled(false);
                        // Restores the knob that the 0% look removed.
                        progressBar.getStyle().knobBefore = atlas.getDrawable("progressbar_knob");
                        progressLabel.setStyle(progressLabelStyle);
                        progressLabel.setText(String.valueOf(progressPercentage + "%"));

                        // The bar value is set only here; the 0% branch leaves the previous value.
                        progressBar.setValue(percentage);
                    }
                }else{
                    if(state == 1){
                        // notified is set only when the button is newly made available, so a card
                        // already showing it does not raise the badge again by itself.
                        if(claimButton.getTouchable() != Touchable.enabled) notified = true;
                        stack.clear();
                        stack.add(claimedImage);
                        stack.add(claimButton);
                        claimButton.getColor().a = 1;
                        claimButton.setTouchable(Touchable.enabled);
                        stack.add(claimButton);
                    }else if(state == 2){
                        stack.clear();
                        stack.add(claimedImage);
                        claimedImage.getColor().a = 1;
                    }
                }
            }
        }
        public boolean isNotified() {
            return notified;
        }
    }

    /**
     * Shows one leaderboard row: a rank column, an avatar, and the name over the score. The
     * no-argument form builds the separator row with the same column widths.
     */
    private class RankingCard extends Table{
        Image image;
       public RankingCard(){
            Label username = new Label(". . .", atlas.get("semibold_45_dark", Label.LabelStyle.class));
            username.setAlignment(Align.center);
            image = new Image(atlas.getDrawable("default_profile_0"));
            Table infoTable = new Table();
            // The empty 700-wide cell keeps the separator as wide as a player row.
            infoTable.add().width(700).left();
            infoTable.row();
            infoTable.add().left();

            add(username).width(100).expand().center();
            // An empty cell takes the avatar's place.
            add().size(96, 48).pad(30);
            add(infoTable);
        }
        public RankingCard(final PlayerScore player){
            String rank = "";
            // The rank column stays blank unless the rank is positive.
            if(player.rank > 0) rank = String.valueOf(player.rank);
            image = new Image(atlas.getDrawable("default_profile_0"));
            Table infoTable = new Table();

            Label username, score, position;
            // For the current user the rank and name are purple; for other players the score is
            // purple instead.
            if(player.isMyUser()){
                position = new Label(rank, atlas.get("semibold_45_purple", Label.LabelStyle.class));
                username = new Label(player.name, atlas.get("semibold_35_purple", Label.LabelStyle.class));
                score = new Label(player.score + " pixeles", atlas.get("semibold_35_dark", Label.LabelStyle.class));
            }else{
                position = new Label(rank, atlas.get("semibold_45_dark", Label.LabelStyle.class));
                username = new Label(player.name, atlas.get("medium_35_dark", Label.LabelStyle.class));
                score = new Label(player.score + " pixeles", atlas.get("semibold_35_purple", Label.LabelStyle.class));
            }

            position.setAlignment(Align.center);

            infoTable.add(username).width(700).left();
            infoTable.row();
            infoTable.add(score).left();

            add(position).width(100).expand().center();
            add(image).size(96, 96).pad(30);
            add(infoTable);
        }
        /**
         * Replaces the default avatar with the downloaded icon, fading it in from transparent over
         * 0.2 seconds.
         */
        public void updateDrawable(Drawable drawable){
            image.getColor().a = 0;
            image.setDrawable(drawable);
            image.addAction(Actions.fadeIn(0.2f));
        }
    }
}
