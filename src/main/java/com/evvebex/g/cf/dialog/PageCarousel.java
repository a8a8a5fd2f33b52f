/*
 * A horizontal pager: pages sit in an inner content group, each centred at i * spacing, and the
 * whole group is moved to bring one page to the centre. A pointer-0 drag moves content with the
 * finger. On release, content either snaps back or steps one page, and scrollToPage animates it to
 * the chosen index. Each frame act() derives currentIndex from content's x and fades and shrinks
 * pages by their distance from the centre. A row of indicator images mirrors the current page and
 * can be pressed to jump to a page. Set spacing before adding pages, because addPage lays out
 * every page with the spacing it has at that time.
 */
package com.evvebex.g.cf.dialog;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.util.ViewHelper;

/**
 * Horizontally swipeable row of pages with a row of page indicator images.
 */
public final class PageCarousel extends Group {


    /**
     * Every page's tap listener reads this list to turn the tapped actor into its index.
     */
    private Array<Group> pages;
    /**
     * Written by scrollToPage, act() and the drag listener; addPage and scrollToPage keep it in
     * 0..pages.size - 1.
     */
    private int currentIndex;


    private Group indicatorRow;
    private Array<Image> indicators;
    private float spacing;
    private float imageGap;

    /**
     * Set when a pointer-0 release ends; true when the finger moved 5 or more units on either
     * axis. The page tap listener reads it to ignore swipes.
     */
    private boolean dragging;

    private Group content;
    /**
     * startX is content's x when page 0 is centred. lastX lets act() skip its work while content
     * has not moved.
     */
    private float startX, lastX;
    private InputListener dragListener, tapListener;

    public PageCarousel() {
        pages = new Array<Group>();
        indicators = new Array<Image>();
        imageGap = 15f;
        indicatorRow = new Group();
        dragListener = new InputListener() {
            private float pressX, pressY;
            private float contentStartX;
            private int pressIndex;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != 0) {
                    return false;
                }
                pressX = x;
                pressY = y;
                contentStartX = content.getX();
                pressIndex = currentIndex;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer != 0) {
                    return;
                }
                content.setPosition(contentStartX + (x - pressX), content.getY());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != 0) {
                    return;
                }
                // A release within 5 units of the press on both axes is treated as a tap and
                // leaves the page choice to act()'s nearest-page index.
                if (Math.abs(x - pressX) < 5 && Math.abs(y - pressY) < 5) {
                    dragging = false;
                } else {
                    dragging = true;
                    // Cancelling stops the release from going further as a normal touch-up once it
                    // is judged a swipe.
                    event.cancel();
                    // Only a swipe over 50 units changes page, one from the page it started on; a
                    // shorter one snaps back to the page nearest the centre.
                    if (x - pressX > 50) {
                        currentIndex = pressIndex - 1;
                    } else if (x - pressX < -50) {
                        currentIndex = pressIndex + 1;
                    }
                }
                // Without a swipe past the threshold, currentIndex holds the page act() last found
                // nearest the centre, so content snaps to that page.
                scrollToPage(currentIndex);

            }
        };

        tapListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!dragging) {
                    // The listener actor is the page this shared listener was added to, so its
                    // position in pages is the page index.
                    int index = pages.indexOf((Group) event.getListenerActor(), true);
                    if (currentIndex != index) {
                        scrollToPage(index);
                    }

                }
            }
        };

        content = new Group();
        setTransform(false);
        ViewHelper.fitToStage(this);
        addActor(content);
        addActor(indicatorRow);
        // content has no size, so centring it puts its origin, and page 0's centre, at the
        // carousel's centre.
        content.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        startX = content.getX();
        indicatorRow.setPosition(getWidth() / 2, 80);
        addListener(dragListener);
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public Group getIndicatorRow() {
        return indicatorRow;
    }

    /**
     * Each call rebuilds every page placement and indicator from scratch, so the whole row is laid
     * out again as pages are added.
     */
    public void addPage(Group page) {
        pages.add(page);
        page.addListener(tapListener);
        content.clear();
        indicatorRow.clear();
        indicators.clear();
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (currentIndex >= pages.size) {
            currentIndex = pages.size - 1;
        }

        for (int i = 0; i < pages.size; i++) {
            Group item = pages.get(i);
            content.addActor(item);
            // Centre-aligned, so page i's centre lands at content-local (i * spacing, 0).
            item.setPosition(i * spacing, 0, Align.center);

            System.out.println("G: " + item.getX() + "-" + item.getY());
            final int pageIndex = i;
            Image indicator = ViewHelper.createImage("dialog/fanyeqiu1.png");
            indicator.addListener(new PressListener(new Callback() {
                @Override
                public void onResult(Object param) {
                    scrollToPage(pageIndex);
                }
            }));
            indicatorRow.addActor(indicator);
            indicators.add(indicator);
            // The indicators are centred on the row's origin, one step of width + gap apart;
            // pages.size / 2 is integer division. With 4 pages, width 20 and gap 15, the step is
            // 35 and i = 0..3 gives -52.5, -17.5, 17.5, 52.5. With 3 pages, i - 1 gives -35, 0,
            // 35.
            if (pages.size % 2 == 0) {
                indicator.setPosition((i - pages.size / 2 + 0.5f) * (indicator.getWidth() + imageGap), indicatorRow.getHeight() / 2, Align.center);
            } else {
                indicator.setPosition((i - pages.size / 2) * (indicator.getWidth() + imageGap), indicatorRow.getHeight() / 2, Align.center);
            }
        }
    }

    /**
     * The index is clamped into range, then content glides over 0.2 s so that page sits at startX.
     * Example: spacing 400 and index 2 give endX = startX - 800.
     */
    public void scrollToPage(int index) {
        currentIndex = index;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (currentIndex >= pages.size) {
            currentIndex = pages.size - 1;
        }
        // Clearing first drops a glide still in progress, so a new target replaces it instead of
        // queueing after it.
        content.clearActions();
        float endX = -currentIndex * spacing + startX;
        float endY = content.getY();
        content.addAction(sequence(
                moveTo(endX, endY, 0.2f, Interpolation.sineOut)
        ));

        // Every indicator is reset to the normal image before only the current one gets the
        // highlighted image.
        for (Image image : indicators) {
            image.setDrawable(ViewHelper.createDrawable("dialog/fanyeqiu1.png"));
        }
        indicators.get(currentIndex).setDrawable(ViewHelper.createDrawable("dialog/fanyeqiu2.png"));




    }

    public void setImageGap(float gap) {
        imageGap = gap;
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // Page effects and currentIndex are recomputed only on frames where content's x changed,
        // whether it moved by drag or by glide.
        if (lastX != content.getX()) {
            lastX = content.getX();

            // displace is how far content has moved left of page 0's resting spot, clamped to the
            // first and last page. Example: spacing 400 and content at startX - 620 give 620 / 400
            // = 1.55, which rounds to index 2.
            float displace = -(content.getX() - startX);
            if (displace < 0) {
                displace = 0;
            }
            if (displace > (pages.size - 1) * spacing) {
                displace = (pages.size - 1) * spacing;
            }
            currentIndex = Math.round(displace / spacing);
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            if (currentIndex >= pages.size) {
                currentIndex = pages.size - 1;
            }

            for (int i = 0; i < pages.size; i++) {
                Group item = pages.get(i);
                item.setOrigin(Align.center);
                // Pages two or more steps from the current one are kept at a fixed 70 % alpha and
                // scale.
                if (Math.abs(i - currentIndex) > 1) {
                    item.getColor().a = 0.7f;
                    item.setScale(0.7f);
                    continue;
                }
                // Nearer pages ease linearly from full size at the centre to 0.7 one spacing away.
                // In the example above, page 1 gets |400 - 620| / 400 = 0.55, so alpha and scale
                // are 1 - 0.165 = 0.835.
                float ration = Math.abs(i * spacing - displace) / spacing;
                if (ration < 0) {
                    ration = 0;
                }
                if (ration > 1) {
                    ration = 1;
                }
                item.getColor().a = 1 - ration * 0.3f;
                item.setScale(1 - ration * 0.3f);
                if (1 - ration * 0.3f < 0.15f) {
                    item.setZIndex(item.getParent().getChildren().size);
                }
            }
        }
    }

}
