/*
 * Shows the user's created pictures, plus an unfinished editor drawing when one is saved, as a
 * two-column grid of cards inside a caller-supplied table. build reads the "created" list from
 * userPrefs, reuses a card from earlier builds when its file matches (buildCard), and otherwise
 * creates a new card whose listeners open the image, show an info popup, or remove it. Every
 * change to likes, colored counts, load errors or removals is written back to userPrefs at once.
 * Each remove handler calls onUpdate, which does nothing here, once the change is saved.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.CreatedList;
import com.zalmetec.pixelart.data.EditorProgress;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.FirestoreListener;
import com.zalmetec.pixelart.popups.InfoPopup;
import com.zalmetec.pixelart.screens.EditorScreen;
import com.zalmetec.pixelart.utils.GameLoadManager;

import java.util.ArrayList;
import java.util.Map;

public class CreatedImageAdapter extends Table {
    private CreatedList createdList;
    /**
     * Counts the cells placed in the current row pass, so a new row starts after every second
     * card.
     */
    private int addedCounter = 0;
    private ArrayList<GalleryImageCard> cardList = new ArrayList<>();
    /**
     * Holds the cards from earlier builds so buildCard can match them by file and reuse them
     * instead of reloading their images.
     */
    private ArrayList<GalleryImageCard> tempList = new ArrayList<>();

    Skin atlas;
    private PixelArtGame game;
    private Json jsonParser = new Json();
    /**
     * Shared by all cards for background image loading, with four worker threads.
     */
    private AsyncExecutor executor = new AsyncExecutor(4);


    public CreatedImageAdapter(Skin atlas, final PixelArtGame game) {
        this.atlas = atlas;
        this.game = game;
    }

    /**
     * Rebuilds the grid from saved preferences; call it again after any change to the lists so the
     * table matches what is stored.
     */
    public void build(Table table) {
        final int CARD_SIZE = 495;

        // Keeps the previous cards before clearing, so buildCard can find them by file.
        tempList.addAll(cardList);
        cardList.clear();
        table.clear();

        // An empty header cell spanning both columns fixes the row width at 1020 so the two
        // 495-wide cards keep their size.
        table.add().colspan(2).width(1020f);
        table.row();

        // Reparsed on every build, so the handlers created below change this fresh object and not
        // one from an earlier build.
        createdList = jsonParser.fromJson(CreatedList.class, game.userPrefs.getString("created"));
        addedCounter = 0;
        // If parsing gives null, no saved cards are built and only the editor card, if any, can
        // appear.
        if (createdList != null) {
            for (final ImageInfo imageInfo : createdList.getCreated()) {
                final GalleryImageCard imageCard = buildCard(imageInfo);
                imageCard.setOnErrorCallback(new Callback() {
                    @Override
                    public void onError() {
                        // A failure is counted only when the game is online and the card has not
                        // already marked its own load error, so offline failures never count
                        // toward removal.
                        if (game.adapter != null && !game.adapter.isOfflineMode() && !imageCard.errorLoadingImage) {
                            // The count is saved at once, so it builds up across sessions; for
                            // example, the third counted failure raises it from 2 to 3 and the
                            // entry is removed.
                            imageInfo.errorLoadingCounter = imageInfo.errorLoadingCounter + 1;
                            game.userPrefs.putString("created", jsonParser.toJson(createdList));
                            game.userPrefs.flush();
                            System.out.println("error (" + imageInfo.errorLoadingCounter + ") on image " + imageInfo.getFile());
                            if (imageInfo.errorLoadingCounter >= 3) {
                                createdList.removeCreated(imageInfo.getFile());
                                game.userPrefs.putString("created", jsonParser.toJson(createdList));
                                game.userPrefs.flush();
                            }
                        }
                    }
                });
                cardList.add(imageCard);
            }
        }

        EditorProgress editorProgress = jsonParser.fromJson(EditorProgress.class, game.progressPrefs.getString("editor_progress"));
        // An editor card appears only when saved progress exists and holds at least one pixel.
        if (editorProgress != null && editorProgress.getPixels().size() > 0) {
            // This card uses a different constructor from buildCard's cards; clicking it opens the
            // editor, and removing it deletes the saved progress instead of a "created" entry.
            GalleryImageCard editorCard = new GalleryImageCard(atlas, executor, game.fileHelper, game) {
                @Override
                public void putListener() {
                    imageStack.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Shrinks to 0.9 for 0.1s, then grows back to 1 while the runnable
                            // starts at once.
                            setOrigin(Align.center);
                            SequenceAction sequenceAction = Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 0.1f), Actions.parallel(Actions.scaleTo(1f, 1f, 0.1f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Blocks taps for 0.5s so a quick second click cannot
                                            // start the editor twice.
                                            imageStack.setTouchable(Touchable.disabled);
                                            imageStack.addAction(Actions.sequence(Actions.delay(0.5f), Actions.touchable(Touchable.enabled)));

                                            // Both stages are cleared before the screen switch so
                                            // this grid's actors are not left on them.
                                            game.stage.clear();
                                            game.stage2.clear();
                                            game.setScreen(new EditorScreen(game));
                                        }
                                    })
                            ));
                            addAction(sequenceAction);
                        }
                    });

                    remove.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            addRemoveConfirmation();
                            confirmationButton.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    // The card scales to zero around its center over 0.2s before
                                    // the progress is deleted and onUpdate is called.
                                    setOrigin(Align.center);
                                    setTransform(true);
                                    addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            game.progressPrefs.remove("editor_progress");
                                            game.progressPrefs.flush();
                                            CreatedImageAdapter.this.onUpdate();
                                        }
                                    })));
                                }
                            });
                        }
                    });
                }
            };
            // Added last, so the reverse loop below places it first.
            cardList.add(editorCard);
        }

        // Walks cardList from the end, so the editor card comes first and the saved entries follow
        // in reverse of their stored order; with three cards a row break follows the second and
        // the third sits alone.
        for (int i = cardList.size() - 1; i >= 0; i--) {
            table.add(cardList.get(i)).size(CARD_SIZE, CARD_SIZE).expand(true, false).left().pad(15);
            addedCounter++;
            if (addedCounter % 2 == 0) {
                table.row();
            }
        }
    }

    /**
     * Matches earlier cards by file; a reused card keeps the listeners and the ImageInfo from the
     * build that created it, and only updateImageCard passes it the new entry.
     */
    private GalleryImageCard buildCard(final ImageInfo imageInfo) {
        for (final GalleryImageCard card : tempList) {
            if (card.getFile() != null && card.getFile().equals(imageInfo.getFile())) {
                card.updateImageCard(imageInfo);
                return card;
            }
        }

        // Sets the author on the entry only for new cards; this changes the parsed list, which is
        // saved at the next write.
        imageInfo.setAuthor(game.userData.getEmail());
        return new GalleryImageCard(game, atlas, imageInfo.getFile(), imageInfo.getLikes(), imageInfo.getPixels(), executor) {
            @Override
            public void putListener() {
                imageStack.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        setOrigin(Align.center);
                        SequenceAction sequenceAction = Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 0.1f), Actions.parallel(Actions.scaleTo(1f, 1f, 0.1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageStack.setTouchable(Touchable.disabled);
                                        imageStack.addAction(Actions.sequence(Actions.delay(0.5f), Actions.touchable(Touchable.enabled)));

                                        // Starts loading the picture for coloring from the
                                        // "imagecache/" folder and logs "created" as its source.
                                        new GameLoadManager(game, imageInfo, "imagecache/");
                                        game.eventLogger.setImageSource("created");
                                    }
                                })
                        ));
                        addAction(sequenceAction);
                    }
                });

                info.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The popup opens at once with the values held now and is updated when the
                        // remote reply arrives.
                        final InfoPopup popup = new InfoPopup(game, atlas, getPixels(), getColors(), imageInfo.getLikes(), imageInfo.getColored());

                        game.firestoreInterface.getImageInfo(getFile(), new FirestoreListener() {
                            @Override
                            public void onInfoReceived(Map imageInfoMap) {
                                // Looks the entry up in the current list, because this listener
                                // may belong to a reused card whose imageInfo is from an earlier
                                // build; if it has been removed, the card's own entry is updated
                                // instead.
                                ImageInfo current = findCreated(imageInfo.getFile());
                                if (current == null) {
                                    current = imageInfo;
                                }
                                // The reply's likes and colored values are read as Integer.
                                current.setLikes((Integer) imageInfoMap.get("likes"));
                                current.setColored((Integer) imageInfoMap.get("colored"));
                                game.userPrefs.putString("created", jsonParser.toJson(createdList));
                                game.userPrefs.flush();
                                popup.updateData(current.getLikes(), current.getColored());
                            }
                        });


                        Window window = popup.getWindow();
                        // Centers the popup window in the HUD viewport.
                        window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);
                        game.stage.addActor(popup.stageBackground);
                        game.stage.addActor(window);
                        popup.stageBackground.addAction(Actions.fadeIn(0.2f));
                        window.addAction(Actions.fadeIn(0.2f));
                        game.sfxManager.popup();
                    }
                });
                remove.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        addRemoveConfirmation();
                        confirmationButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                setOrigin(Align.center);
                                setTransform(true);
                                addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removes the entry by file, since a reused card holds
                                        // the entry of an earlier build; saves, then calls onUpdate.
                                        createdList.removeCreated(imageInfo.getFile());
                                        game.userPrefs.putString("created", jsonParser.toJson(createdList));
                                        game.userPrefs.flush();
                                        CreatedImageAdapter.this.onUpdate();
                                    }
                                })));
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Returns the entry for the given file in the current createdList, or null if there is none.
     */
    private ImageInfo findCreated(Object file) {
        for (ImageInfo info : createdList.getCreated()) {
            if (info.getFile() != null && info.getFile().equals(file)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Counts all cards from the last build, including the editor card.
     */
    public int getCounter() {
        return cardList.size();
    }

    /**
     * Does nothing here; it is public and not final, so a subclass can override it to act after an
     * entry is removed.
     */
    public void onUpdate() {

    }
}
