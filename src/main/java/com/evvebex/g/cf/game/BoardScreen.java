/*
 * Builds one match-3 level from its config and TMX layout, then runs play as steps queued on
 * rootStep, which act advances every frame along with the HUD refresh. A player swap is taken only
 * while canPlay holds. It spends a move and queues a turn: gather and collect passes, specials
 * from long runs, bomb blasts, and falls that refill empty cells. A finish step then decides
 * between win, loss, the combo gift and the monsters' turn. Elements pass through the shared lists
 * doomed, matched, removing and pendingElements as they are hit, taken and removed. isStill keeps
 * each waiting step unfinished until every animation and effect has ended.
 */
package com.evvebex.g.cf.game;

import android.support.graphics.drawable.GameUtils;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.evvebex.common.AdManager;
import com.evvebex.g.cf.board.element.BreadActor;
import com.evvebex.g.cf.board.element.BreadGroupActor;
import com.evvebex.g.cf.data.level.LevelConfig;
import com.evvebex.g.cf.data.state.MoveCounter;
import com.evvebex.g.cf.data.step.ActorActionStep;
import com.evvebex.g.cf.data.step.OneShotStep;
import com.evvebex.g.cf.data.step.Step;
import com.evvebex.g.cf.data.types.CollectTargetType;
import com.evvebex.g.cf.data.types.Direction;
import com.evvebex.g.cf.data.types.ElemColorBombType;
import com.evvebex.g.cf.data.types.ElemType;
import com.evvebex.g.cf.dialog2.ComboDialog;
import com.evvebex.g.cf.dialog2.ContinueDialog;
import com.evvebex.g.cf.dialog2.LoseDialog;
import com.evvebex.g.cf.dialog2.PauseDialog;
import com.evvebex.g.cf.dialog2.WinDialog;
import com.evvebex.g.cf.element.BreadElement;
import com.evvebex.g.cf.element.CakeElement;
import com.evvebex.g.cf.element.ColorBombElement;
import com.evvebex.g.cf.element.Element;
import com.evvebex.g.cf.element.GiftBoxElement;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.g.cf.element.HoneyElement;
import com.evvebex.g.cf.element.IceCreamElement;
import com.evvebex.g.cf.element.MonsterActor;
import com.evvebex.g.cf.element.SuperCandyActor;
import com.evvebex.game.data.GameState;
import com.evvebex.game.data.MatchPattern;
import com.evvebex.game.res.AssetPaths;
import com.evvebex.game.view.ActorProxy;

import java.util.List;
import java.util.Map;

import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.actor.AdScene;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.ConfigLoader;
import per.sunmes.lesrb.core.SaveManager;
import per.sunmes.lesrb.input.PressListener;
import per.sunmes.lesrb.tilemap.TilemapLoader;
import per.sunmes.lesrb.util.RandomUtil;
import per.sunmes.lesrb.util.ViewHelper;

/**
 * The match-3 level: the board of the level GameState.levelId, its HUD and its dialogs. The board's
 * work runs as a tree of steps from rootStep, acted every frame; input waits until it is done.
 */
public final class BoardScreen extends AdScene {
   /** Cascades of this many collecting passes in one turn open the combo gift. */
   private static final int LONG_COMBO = 5;

   /**
    * Created in this order by layer, after the HUD group: cell tiles, then breads and floors, then
    * the elements (the only layer that takes touches), then slide proxies, then effects. Each
    * layer draws over the ones before it.
    */
   Group boardActor;
   Group boardLayer;
   Group itemLayer;
   Group elementLayer;
   Group effectLayer;
   /**
    * Shows the moves left (see updateHud). It stays null until createHud runs, and updateHud uses
    * that null to skip work.
    */
   Label scoreLabel;

   int rows;
   int cols;
   /**
    * Indexed [col][row], with row 0 at the bottom because y grows with the row. A null entry is a
    * hole in the layout, so every lookup has to allow for null.
    */
   GridCell[][] grid;
   /**
    * The existing cells, in the column-major order loadLayout adds them. Its first entry is the
    * lowest cell of the leftmost column that has any cells, and cellAt measures from it.
    */
   final Array<GridCell> cellList = new Array<GridCell>();
   /**
    * The elements on the board. markForRemoval rebuilds it from the cells, and isStill checks its
    * members for running actions.
    */
   final Array<Element> elements = new Array<Element>();
   final Array<BreadGroupActor> breads = new Array<BreadGroupActor>();
   /**
    * Elements already taken in the current check. collectMatches skips them, and makeSpecial
    * removes a candy from it when that candy becomes a special.
    */
   final Array<Element> matched = new Array<Element>();
   /**
    * Filled only in the fast end bonus, where hit elements wait here instead of in doomed.
    * getNextStep handles this list before anything else.
    */
   final Array<Element> pendingElements = new Array<Element>();
   /**
    * Elements whose leaving animation is under way. colorAt treats them as empty, fall will not
    * move them, tryCollect ignores them, and FallStep and isStill wait until the list is empty.
    * clearElement is what takes an element out of it.
    */
   final Array<Element> removing = new Array<Element>();
   /**
    * Elements hit by blasts or standing beside a run, waiting to be taken by the next
    * collectMatches, which empties the list.
    */
   final Array<Element> doomed = new Array<Element>();
   /**
    * True only during the end bonus after the targets are met; hit then queues elements in
    * pendingElements instead of doomed.
    */
   boolean fast;
   /**
    * Set while a dialog is open or the level is won. It blocks input, the pause dialog and
    * checkPendingMatches.
    */
   boolean busy;
   boolean monstersAwake;
   /**
    * Reset to 0 by each accepted swap and by the combo gift; finishTurn opens the gift once this
    * reaches LONG_COMBO.
    */
   int combo;
   /**
    * Seconds per cell of a fall. A new candy entering k cells above its root takes k times this to
    * reach it.
    */
   float moveTime = 0.1f;
   /**
    * Acted every frame from act. canPlay and checkPendingMatches read its finished flag as meaning
    * the board has no work left.
    */
   final Step rootStep = new Step("root");
   Step step;

   /**
    * The elements the latest collectMatches returned; AfterMatchStep reads them as the fresh
    * elements of its pass.
    */
   private final Array<Element> lastFound = new Array<Element>();
   /**
    * Specials made in the current check. collectMatches leaves them out, so a new bomb is not
    * taken in the same check that made it; createCheckStep clears the list.
    */
   private final Array<Element> created = new Array<Element>();
   /**
    * Bombs already fired. triggerBomb fires each one only once, even when its own blast or a later
    * blast hits it again.
    */
   private final Array<Element> fired = new Array<Element>();
   /**
    * Cells emptied by clearElement, waiting for checkFloor to wear their floors down.
    */
   private final Array<GridCell> clearedCells = new Array<GridCell>();
   /**
    * Flying or fading actors registered through spawnEffects; isStill drops each one once it has
    * finished or left the stage.
    */
   private final Array<Actor> effects = new Array<Actor>();
   /**
    * The runs found by the latest collectMatches, each as {col, row, length, 1 when horizontal};
    * createSpecials and AfterMatchStep read them.
    */
   private Array<int[]> runs = new Array<int[]>();
   private LevelConfig config;
   private boolean won;
   private boolean lost;
   private boolean bonusDone;
   private float cellWidth;
   private float cellHeight;
   /**
    * The two cells of the latest swap. createSpecials puts a line bomb or super candy on one of
    * them when that cell lies in the run.
    */
   private GridCell swapFrom;
   private GridCell swapTo;
   /**
    * The hand button; tapping it asks for a hint, and it pulses while a hint glows.
    */
   private Group hintGroup;
   private Label pointsLabel;
   private Actor[] targetIcons;
   private Label[] targetLabels;
   private PauseDialog pauseDialog;

   @Override
   public void onCreateContent() {
      // The shared GameState is reset before anything reads it: createHud sizes its target row
      // from GameState.targets, and randomCandy draws from GameState.colors. shownLevel folds
      // levelId into 1 to 48, so levelId 50 gives (49 % 48) + 1 = 2 and levelId 48 gives 48.
      config = ConfigLoader.get(LevelConfig.class, GameState.levelId);
      GameState.movesLeft.setTotal(config.getMoveLimit());
      GameState.starScores = config.getStars();
      GameState.colors = config.getColors();
      GameState.levelScore = 0;
      // The chapter-local number level select shows, kept right when "next" moves on.
      GameState.shownLevel = (GameState.levelId - 1) % 48 + 1;
      // Each target entry is {target id, count}. The counts go down in addCollected, and
      // targetsMet holds once all of them reach 0. For example, {1, 20} asks for 20 of target 1.
      List<int[]> targets = config.getTargets();
      GameState.targets = new int[targets.size()];
      GameState.counts = new int[targets.size()];
      for (int i = 0; i < targets.size(); i++) {
         GameState.targets[i] = targets.get(i)[0];
         GameState.counts[i] = targets.get(i)[1];
      }

      Image background = ViewHelper.createImage("xpic/beijing.png");
      addActor(background);
      ViewHelper.fitToStage(background);
      // The HUD group is added before the board layers, so the board draws over it; only its
      // children take touches.
      Group hud = layer(Touchable.childrenOnly);
      boardActor = layer(Touchable.disabled);
      boardLayer = layer(Touchable.disabled);
      itemLayer = layer(Touchable.childrenOnly);
      elementLayer = layer(Touchable.disabled);
      effectLayer = layer(Touchable.disabled);
      // Must run after the layers exist, and before createHud, which positions its icons on the
      // stage.
      loadLayout();
      createHud(hud);
      // The listener reads stage coordinates and finds the cell itself, so it works the same
      // whichever element was pressed.
      itemLayer.addListener(new SwapListener());
      AudioManager.playMusic("mfx/candyMainBgm_1.mp3");

      // These two steps prepare the board and check that a move exists. canPlay stays false until
      // rootStep has finished them.
      rootStep.addChild(new PrepareStep(this, "prepare"));
      rootStep.addChild(new CheckNoMovesStep(this, "checkNoMoves"));
   }

   @Override
   public void act(float delta) {
      super.act(delta);
      // Steps act after the actors, so a step checking isStill sees the actions that ended in this
      // frame.
      rootStep.act(delta);
      updateHud();
   }

   /** Back opens the pause dialog. */
   @Override
   protected boolean onBack() {
      openPause();
      return false;
   }

   // ---------------------------------------------------------------- layout

   private Group layer(Touchable touchable) {
      // Every layer covers the whole stage, so its local coordinates match the stage coordinates
      // the listeners use.
      Group group = ViewHelper.createUntransformedGroup();
      group.setSize(getWidth(), getHeight());
      group.setTouchable(touchable);
      addActor(group);
      return group;
   }

   /** Reads the level's TMX layout; the README describes its layers and tile numbers. */
   private void loadLayout() {
      // Tile ids are read as layout numbers, with 0 meaning nothing (see tileAt).
      TiledMap map = new TilemapLoader(new WhiteRegionResolver(this)).load("data/map/" + GameState.levelId + ".tmx");
      TiledMapTileLayer cellLayer = (TiledMapTileLayer) map.getLayers().get("cell");
      cols = cellLayer.getWidth();
      rows = cellLayer.getHeight();
      grid = new GridCell[cols][rows];
      for (int col = 0; col < cols; col++) {
         for (int row = 0; row < rows; row++) {
            if (tileAt(cellLayer, col, row) > 0) {
               grid[col][row] = new GridCell(grid, col, row);
               cellList.add(grid[col][row]);
            }
         }
      }
      // All cells are taken to share the size of the first cell.
      cellWidth = cellList.first().getWidth();
      cellHeight = cellList.first().getHeight();
      // Centres the board horizontally, and vertically about y = 560. For example, 9 rows of
      // height 70 give bottom = 560 - 315 = 245, so the board spans 245 to 875.
      float left = (getWidth() - cols * cellWidth) / 2f;
      float bottom = 560 - rows * cellHeight / 2f;
      for (GridCell cell : cellList) {
         cell.setPosition(left + cell.getCol() * cellWidth, bottom + cell.getRow() * cellHeight);
         boardActor.addActor(cell);
      }

      // Any layer except cell may be missing; tileAt then reads 0 in every cell.
      MapLayer floors = map.getLayers().get("floor");
      MapLayer bread = map.getLayers().get("bread");
      MapLayer arrows = map.getLayers().get("arrow");
      MapLayer links = map.getLayers().get("link");
      MapLayer items = map.getLayers().get("element");
      MapLayer ice = map.getLayers().get("ice");
      IntMap<GridCell> linked = new IntMap<GridCell>();
      for (GridCell cell : cellList) {
         int type = tileAt(bread, cell.getCol(), cell.getRow());
         if (type > 0) {
            // The bread type is the tile id minus one, so tile 1 makes type 0.
            BreadGroupActor group = new BreadGroupActor(type - 1, cell);
            boardLayer.addActor(group);
            group.setPosition(cell.getX(), cell.getY());
            breads.add(group);
         }
      }
      for (GridCell cell : cellList) {
         int col = cell.getCol();
         int row = cell.getRow();
         // The floor state is the tile id. checkFloor lowers it each time its cell is cleared and
         // hides the floor at 0.
         int state = tileAt(floors, col, row);
         if (state > 0) {
            BreadActor floor = new BreadActor(state);
            cell.setFloor(floor);
            boardLayer.addActor(floor);
            floor.setPosition(cell.getX(), cell.getY());
         }
         if (tileAt(arrows, col, row) > 0) {
            cell.showArrow(true);
         }
         // Two cells with the same link id form a pair. The first one waits in linked until its
         // partner appears and is then removed, so a third cell with that id starts a new pair.
         int link = tileAt(links, col, row);
         if (link > 0) {
            GridCell other = linked.remove(link);
            if (other == null) {
               linked.put(link, cell);
            } else {
               // An element leaves the upper cell of a pair and enters the lower one.
               GridCell upper = other.getRow() > row ? other : cell;
               // The upper cell is the one with the higher row, because rows grow upwards.
               GridCell lower = upper == cell ? other : cell;
               upper.setLinkedAfter(lower);
               lower.setLinkedBefore(upper);
            }
         }
         int code = tileAt(items, col, row);
         // Code 7 places nothing here, so the random fill below gives that cell a candy.
         if (code > 0 && code != 7) {
            Element element = createElement(code);
            place(element, cell);
            // Ice layers from the ice tile apply only to candies; any other element ignores them.
            int layers = tileAt(ice, col, row);
            if (layers > 0 && element instanceof ColorBombElement) {
               ((ColorBombElement) element).setLayers(layers);
            }
         }
      }
      // Random candies last, so none of them starts a run of three.
      for (GridCell cell : cellList) {
         // A cell left empty by the element layer gets a random candy. Cells fill in column-major
         // order, so runAt only sees neighbours that already have an element.
         if (cell.getElement() == null) {
            ColorBombElement candy = null;
            // Draws up to 12 candies. It stops at the first one that does not complete a run, or
            // else keeps the twelfth even if it does. The candy is set on the cell only so runAt
            // can see it, then cleared so place can set it up properly.
            for (int tries = 0; tries < 12 && (candy == null || runAt(cell)); tries++) {
               candy = randomCandy();
               cell.setElement(candy);
            }
            cell.setElement(null);
            place(candy, cell);
            int layers = tileAt(ice, cell.getCol(), cell.getRow());
            if (layers > 0) {
               candy.setLayers(layers);
            }
         }
      }
   }

   /**
    * Returns 0 for no tile: a missing or non-tile layer, an empty map cell, or a cell without a
    * tile.
    */
   private static int tileAt(MapLayer layer, int col, int row) {
      if (!(layer instanceof TiledMapTileLayer)) {
         return 0;
      }
      TiledMapTileLayer.Cell cell = ((TiledMapTileLayer) layer).getCell(col, row);
      return cell == null || cell.getTile() == null ? 0 : cell.getTile().getId();
   }

   /** An element by its layout number: 1-6 candies, 10 super candy, 11-15 cake, 20 honey... */
   private Element createElement(int code) {
      // Any code not listed gives a random candy.
      if (code <= 6) {
         return new ColorBombElement(code);
      } else if (code == 10) {
         return new SuperCandyActor();
      } else if (code >= 11 && code <= 15) {
         return new CakeElement(code - 10);
      } else if (code == 20) {
         return new HoneyElement();
      } else if (code == 21 || code == 22) {
         // Code 21 makes box type 0 holding one CollectItem1, and code 22 makes box type 1 holding
         // one Bread.
         GiftBoxElement box = new GiftBoxElement(code - 21);
         int item = code == 21 ? CollectTargetType.CollectItem1.getTargetId() : CollectTargetType.Bread.getTargetId();
         box.setItems(new int[]{item}, new int[]{1});
         return box;
      } else if (code == 30) {
         return new MonsterActor();
      } else if (code == 40 || code == 41) {
         // Code 40 makes ice cream type 0 and code 41 makes type 1.
         return new IceCreamElement(code - 40);
      } else if (code == 50) {
         return new BreadElement();
      }
      return randomCandy();
   }

   /** The element a gift box gives for its item id. */
   private Element createItem(int itemId) {
      // CollectItem1 gives ice cream type 0 and CollectItem2 gives type 1. Ids 1 to 6 give a candy
      // of that colour, and anything else gives a random candy.
      if (itemId == CollectTargetType.CollectItem1.getTargetId() || itemId == CollectTargetType.CollectItem2.getTargetId()) {
         return new IceCreamElement(itemId == CollectTargetType.CollectItem1.getTargetId() ? 0 : 1);
      } else if (itemId == CollectTargetType.Bread.getTargetId()) {
         return new BreadElement();
      } else if (itemId >= 1 && itemId <= 6) {
         return new ColorBombElement(itemId);
      }
      return randomCandy();
   }

   /** A new candy of the level's colours, picked by their weights. */
   private ColorBombElement randomCandy() {
      // The weights pick an index into GameState.colors, so getRatios has to line up with
      // getColors. For example, ratios {3, 1} with colours {2, 5} draw colour 2 three times in
      // four.
      return new ColorBombElement(GameState.colors[RandomUtil.randomWeightedIndex(config.getRatios())]);
   }

   /**
    * The element goes on the cell, into itemLayer at the cell's centre, and into elements, in that
    * order.
    */
   private void place(Element element, GridCell cell) {
      cell.setElement(element);
      itemLayer.addActor(element);
      element.setPosition(centerX(cell), centerY(cell), Align.center);
      elements.add(element);
   }

   private static float centerX(GridCell cell) {
      return cell.getX() + cell.getWidth() / 2f;
   }

   private static float centerY(GridCell cell) {
      return cell.getY() + cell.getHeight() / 2f;
   }

   // ---------------------------------------------------------------- HUD

   private void createHud(Group hud) {
      // Everything in the HUD is positioned from 20 units below the top of the stage.
      float top = getHeight() - 20;
      Image pause = ViewHelper.createImage("dialog/zanting-anniu.png");
      hud.addActor(pause);
      pause.setPosition(20, top, Align.topLeft);
      pause.addListener(new PressListener(source -> openPause()));

      Label level = GameUtils.Helpers.createLargeLabel();
      level.setText("Level " + GameState.shownLevel);
      hud.addActor(level);
      level.setPosition(getWidth() / 2f, top - 30, Align.center);

      Label movesCaption = GameUtils.Helpers.createSmallLabel();
      movesCaption.setText("Moves");
      hud.addActor(movesCaption);
      movesCaption.setPosition(110, top - 140, Align.center);
      scoreLabel = GameUtils.Helpers.createLargeLabel();
      scoreLabel.setAlignment(Align.center);
      hud.addActor(scoreLabel);
      scoreLabel.setPosition(110, top - 190, Align.center);

      pointsLabel = GameUtils.Helpers.createSmallLabel();
      hud.addActor(pointsLabel);
      pointsLabel.setPosition(getWidth() / 2f, top - 80, Align.center);

      targetIcons = new Actor[GameState.targets.length];
      targetLabels = new Label[GameState.targets.length];
      for (int i = 0; i < targetIcons.length; i++) {
         Actor icon = targetIcon(GameState.targets[i]);
         hud.addActor(icon);
         // Target icons are spread 110 apart around the centre: with three of them, i - 1 gives
         // offsets of -110, 0 and 110.
         icon.setPosition(getWidth() / 2f + (i - (targetIcons.length - 1) / 2f) * 110, top - 170, Align.center);
         targetIcons[i] = icon;
         targetLabels[i] = GameUtils.Helpers.createSmallLabel();
         hud.addActor(targetLabels[i]);
         // Each count label sits 20 units below the centre of its icon.
         targetLabels[i].setPosition(icon.getX() + icon.getWidth() / 2f, icon.getY() - 20, Align.center);
      }

      hintGroup = ViewHelper.createUntransformedGroup();
      Image hand = ViewHelper.createImage("dialog/shouzi.png");
      hintGroup.addActor(hand);
      hintGroup.setSize(hand.getWidth(), hand.getHeight());
      // Transform is switched on so the pulse's scaleTo actually scales the hand image inside the
      // group.
      hintGroup.setTransform(true);
      hintGroup.setOrigin(Align.center);
      hud.addActor(hintGroup);
      hintGroup.setPosition(getWidth() - 20, top, Align.topRight);
      hintGroup.addListener(new HintTouchListener(this, hintGroup));
      updateHud();
   }

   /**
    * Ids 1 to 6 are candy colours. The monster target gets an animation, and any unlisted id falls
    * back to one fixed image.
    */
   private static Actor targetIcon(int targetId) {
      String image;
      if (targetId >= 1 && targetId <= 6) {
         image = AssetPaths.sugarImages[targetId - 1];
      } else if (targetId == CollectTargetType.Cake.getTargetId()) {
         image = AssetPaths.iceCakeImages[0];
      } else if (targetId == CollectTargetType.Honey.getTargetId()) {
         image = "element/niunai-pingzi.png";
      } else if (targetId == CollectTargetType.CollectItem1.getTargetId()) {
         image = AssetPaths.creamImages[0];
      } else if (targetId == CollectTargetType.CollectItem2.getTargetId()) {
         image = AssetPaths.creamImages[1];
      } else if (targetId == CollectTargetType.Bread.getTargetId()) {
         image = "element/hanbao.png";
      } else if (targetId == CollectTargetType.UnderBread.getTargetId()) {
         image = "element/mianbao-icon.png";
      } else if (targetId == CollectTargetType.Monster.getTargetId()) {
         return ViewHelper.createAnimation("element/guaiwu-shuizhao.png", 5, 0, 1);
      } else {
         image = "element/lihe1-di.png";
      }
      return ViewHelper.createImage(image);
   }

   private void updateHud() {
      // act calls this every frame, so this guard covers any frame before createHud has run.
      if (scoreLabel == null) {
         return;
      }
      scoreLabel.setText(String.valueOf(MoveCounter.getCount()));
      pointsLabel.setText("Score " + GameState.levelScore);
      for (int i = 0; i < targetLabels.length; i++) {
         targetLabels[i].setText(String.valueOf(GameState.counts[i]));
      }
   }

   /** Glows a move that makes a match, for a few seconds. */
   void showHint() {
      // Tests every cell against every pattern in order and glows the three elements of the first
      // match only. The glow ends through GlowOff after 0.3 + 0.3 + 1.4 = 2 seconds, while the
      // hand pulses once.
      if (!canPlay()) {
         return;
      }
      for (GridCell cell : cellList) {
         for (MatchPattern pattern : MatchPattern.templates) {
            if (pattern.matchesSameColor(grid, cell)) {
               Element[] glowing = new Element[3];
               for (int i = 0; i < 3; i++) {
                  glowing[i] = pattern.getCells()[i].getElement();
                  glowing[i].setGlow(true);
               }
               hintGroup.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.3f), Actions.scaleTo(1f, 1f, 0.3f),
                     Actions.delay(1.4f), new GlowOff(glowing)));
               return;
            }
         }
      }
   }

   // ---------------------------------------------------------------- input

   boolean canPlay() {
      return !busy && !won && !lost && rootStep.finished;
   }

   /**
    * Floors the offset from the first cell and adds that cell's column and row. For example, with
    * that cell at col 0, x 40 and width 80, a touch at x 215 gives floor(175 / 80) = 2. A touch
    * off the board or on a hole gives null.
    */
   private GridCell cellAt(float x, float y) {
      GridCell first = cellList.first();
      int col = MathUtils.floor((x - first.getX()) / cellWidth) + first.getCol();
      int row = MathUtils.floor((y - first.getY()) / cellHeight) + first.getRow();
      return col < 0 || row < 0 || col >= cols || row >= rows ? null : grid[col][row];
   }

   /**
    * An iced candy cannot move. Among the other elements, only super candies, ice creams and bread
    * can swap or fall.
    */
   private static boolean isMovable(Element element) {
      if (element.getType() == ElemType.Color) {
         return ((ColorBombElement) element).getLayers() <= 0;
      }
      return element.getType() == ElemType.SuperCandy || element.getType() == ElemType.Icecreams
            || element.getType() == ElemType.Bread;
   }

   private static boolean isBomb(Element element) {
      return element.getType() == ElemType.Color && ((ColorBombElement) element).getBombType() != null;
   }

   private static boolean isBlocker(Element element) {
      ElemType type = element.getType();
      return type == ElemType.Cake || type == ElemType.Honey || type == ElemType.ItemBox || type == ElemType.Monster;
   }

   /**
    * Swaps the elements of two neighbouring cells. A swap that makes a match, or swaps a super
    * candy or two bombs, costs a move and starts the turn; any other swaps back.
    */
   boolean trySwap(GridCell from, GridCell to) {
      Element a = from.getElement();
      Element b = to.getElement();
      // Refused while the board is busy, or when either cell is empty or holds something that
      // cannot move; the caller sees false and nothing changes.
      if (!canPlay() || a == null || b == null || !isMovable(a) || !isMovable(b)) {
         return false;
      }
      // Any hint glow ends as soon as a swap is tried.
      for (Element element : elements) {
         element.setGlow(false);
      }
      swapFrom = from;
      swapTo = to;
      // The elements trade cells before the test, because runAt reads the grid.
      from.setElement(b);
      to.setElement(a);
      boolean superSwap = a.getType() == ElemType.SuperCandy || b.getType() == ElemType.SuperCandy;
      boolean bombs = isBomb(a) && isBomb(b);
      Array<Actor> swapped = new Array<Actor>();
      swapped.add(a);
      swapped.add(b);
      // With no super candy, no pair of bombs and no run at either cell, the grid is swapped back
      // at once. The elements animate out and back over 0.3 s, as a step on rootStep like any
      // turn.
      if (!superSwap && !bombs && !runAt(from) && !runAt(to)) {
         from.setElement(a);
         to.setElement(b);
         a.addAction(Actions.sequence(moveTo(to, 0.15f), moveTo(from, 0.15f)));
         b.addAction(Actions.sequence(moveTo(from, 0.15f), moveTo(to, 0.15f)));
         rootStep.addChild(new ActorActionStep(swapped));
         return false;
      }
      a.addAction(moveTo(to, 0.15f));
      b.addAction(moveTo(from, 0.15f));
      // Only an accepted swap costs a move and restarts the combo count.
      MoveCounter.add(-1);
      combo = 0;
      Step turn = new Step("turn");
      turn.addChild(new ActorActionStep(swapped));
      // A super candy with anything goes to SuperCandyStep. If both are super candies,
      // SuperCandyStep also hits the other one.
      if (superSwap) {
         Element candy = a.getType() == ElemType.SuperCandy ? a : b;
         turn.addChild(new SuperCandyStep(candy, candy == a ? b : a));
      } else {
         if (bombs) {
            // Both bombs fire now, putting their areas into doomed; the check step then gathers
            // those with any runs.
            triggerBomb(this, a);
            triggerBomb(this, b);
         }
         turn.addChild(createCheckStep());
      }
      rootStep.addChild(turn);
      // The finish step follows the turn and waits until the board is still.
      rootStep.addChild(createFinishStep());
      return true;
   }

   private static com.badlogic.gdx.scenes.scene2d.Action moveTo(GridCell cell, float duration) {
      return Actions.moveToAligned(centerX(cell), centerY(cell), Align.center, duration);
   }

   /** Drag a candy onto a neighbour to swap them. */
   private final class SwapListener extends InputListener {
      private GridCell from;
      private float startX;
      private float startY;

      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
         // A touch counts only while the board can play and lands on a cell with an element.
         // Returning false lets the drag and release events go elsewhere.
         from = canPlay() ? cellAt(event.getStageX(), event.getStageY()) : null;
         startX = event.getStageX();
         startY = event.getStageY();
         return from != null && from.getElement() != null;
      }

      @Override
      public void touchDragged(InputEvent event, float x, float y, int pointer) {
         float dx = event.getStageX() - startX;
         float dy = event.getStageY() - startY;
         // Nothing happens until the drag reaches half a cell along either axis, for example 40
         // units for cells 80 wide.
         if (from == null || Math.max(Math.abs(dx), Math.abs(dy)) < cellWidth / 2f) {
            return;
         }
         // The larger axis decides the direction; equal |dx| and |dy| counts as vertical.
         Direction direction = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Direction.Right : Direction.Left)
               : (dy > 0 ? Direction.Up : Direction.Down);
         GridCell cell = from;
         // from is cleared before the swap, so one drag makes at most one swap.
         from = null;
         GridCell to = cell.neighbor(direction);
         if (to != null) {
            trySwap(cell, to);
         }
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
         from = null;
      }
   }

   // ---------------------------------------------------------------- matching

   /** The colour of the candy in a cell that can match, or 0. */
   private int colorAt(int col, int row) {
      // Only Color elements (plain, bomb or iced candies) report a colour. A hole, any other
      // element, or a candy that is leaving gives 0, which never matches.
      GridCell cell = grid[col][row];
      Element element = cell == null ? null : cell.getElement();
      if (element == null || element.getType() != ElemType.Color || removing.contains(element, true)) {
         return 0;
      }
      return ((ColorBombElement) element).getColorIndex();
   }

   /** Runs of three or more: {col, row, length, 1 when horizontal}. */
   private Array<int[]> findRuns() {
      // Scans each row, then each column. From every start it extends while the colour repeats,
      // then jumps past what it found. For example, a row reading 2 2 2 3 gives {0, row, 3, 1} and
      // resumes at col 3. A cell can lie in one horizontal and one vertical run.
      Array<int[]> found = new Array<int[]>();
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < cols; ) {
            int color = colorAt(col, row);
            int end = col + 1;
            while (color > 0 && end < cols && colorAt(end, row) == color) end++;
            if (color > 0 && end - col >= 3) found.add(new int[]{col, row, end - col, 1});
            col = end;
         }
      }
      for (int col = 0; col < cols; col++) {
         for (int row = 0; row < rows; ) {
            int color = colorAt(col, row);
            int end = row + 1;
            while (color > 0 && end < rows && colorAt(col, end) == color) end++;
            if (color > 0 && end - row >= 3) found.add(new int[]{col, row, end - row, 0});
            row = end;
         }
      }
      return found;
   }

   private GridCell runCell(int[] run, int i) {
      return run[3] == 1 ? grid[run[0] + i][run[1]] : grid[run[0]][run[1] + i];
   }

   /** Whether the cell's candy stands in a run of three. */
   private boolean runAt(GridCell cell) {
      // Extends from the cell both ways along its row and its column. A span of three cells gives
      // a difference of 2: with the cell at col 2 and matches at cols 1 and 3, right - left = 3 -
      // 1 = 2.
      int color = colorAt(cell.getCol(), cell.getRow());
      if (color <= 0) {
         return false;
      }
      int left = cell.getCol(), right = cell.getCol(), down = cell.getRow(), up = cell.getRow();
      while (left > 0 && colorAt(left - 1, cell.getRow()) == color) left--;
      while (right < cols - 1 && colorAt(right + 1, cell.getRow()) == color) right++;
      while (down > 0 && colorAt(cell.getCol(), down - 1) == color) down--;
      while (up < rows - 1 && colorAt(cell.getCol(), up + 1) == color) up++;
      return right - left >= 2 || up - down >= 2;
   }

   /** New elements in runs, and those hit by blasts, not matched yet in this check. */
   static Array<Element> collectMatches(BoardScreen board) {
      // Recomputes runs, then takes each run element that is not already matched, not a special
      // from this check and not already found. It then adds the doomed elements still in their
      // cells. doomed is emptied and the result copied into lastFound.
      Array<Element> found = new Array<Element>();
      board.runs = board.findRuns();
      for (int[] run : board.runs) {
         for (int i = 0; i < run[2]; i++) {
            Element element = board.runCell(run, i).getElement();
            if (!board.matched.contains(element, true) && !board.created.contains(element, true)
                  && !found.contains(element, true)) {
               found.add(element);
            }
         }
      }
      // A doomed element that moved or was removed since it was hit is dropped here.
      for (Element element : board.doomed) {
         GridCell cell = element.getCell();
         if (cell != null && cell.getElement() == element && !board.matched.contains(element, true)
               && !found.contains(element, true)) {
            found.add(element);
         }
      }
      board.doomed.clear();
      board.lastFound.clear();
      board.lastFound.addAll(found);
      return found;
   }

   static Step getAfterMatchStep(BoardScreen board) {
      return new AfterMatchStep(board);
   }

   /** After a gathering pass: specials from long runs, bombs fire, blockers beside runs are hit. */
   private static final class AfterMatchStep extends OneShotStep {
      private final BoardScreen board;

      AfterMatchStep(BoardScreen board) {
         super("afterMatch");
         this.board = board;
      }

      @Override
      public void onStart() {
         // Specials are made first: a candy turned into a bomb leaves fresh, so it does not fire
         // in the same pass. Bombs and super candies already in fresh then fire.
         Array<Element> fresh = board.lastFound;
         board.createSpecials(fresh);
         for (Element element : fresh) {
            if (isBomb(element) || element.getType() == ElemType.SuperCandy) {
               triggerBomb(board, element);
            }
         }
         // Only runs holding a fresh element hit the blockers on the four sides of their cells, so
         // a run already taken does not hit them a second time.
         for (int[] run : board.runs) {
            if (!board.hasFresh(run, fresh)) continue;
            for (int i = 0; i < run[2]; i++) {
               for (Direction direction : Direction.CROSS) {
                  GridCell next = board.runCell(run, i).neighbor(direction);
                  Element element = next == null ? null : next.getElement();
                  if (element != null && isBlocker(element) && !board.doomed.contains(element, true)) {
                     board.doomed.add(element);
                  }
               }
            }
         }
         // Another gathering pass follows, which takes the doomed blockers and anything the blasts
         // hit.
         setNext(new GatherStep(board, "gather"));
      }
   }

   private boolean hasFresh(int[] run, Array<Element> fresh) {
      for (int i = 0; i < run[2]; i++) {
         if (fresh.contains(runCell(run, i).getElement(), true)) return true;
      }
      return false;
   }

   /** An L or T makes a 3x3 bomb where its runs cross; five in a row a super candy; four a line bomb. */
   private void createSpecials(Array<Element> fresh) {
      // An L or T needs a horizontal and a vertical run of one colour that cross, and the
      // horizontal run must hold a fresh element. For example, across {1, 4, 3, 1} and down {2, 2,
      // 3, 0}: col 2 lies in 1..3 and row 4 in 2..4, so a Surround bomb goes on grid[2][4]. Both
      // runs are then marked used and make nothing else.
      boolean[] used = new boolean[runs.size];
      for (int i = 0; i < runs.size; i++) {
         int[] across = runs.get(i);
         for (int j = 0; j < runs.size && across[3] == 1 && !used[i]; j++) {
            int[] down = runs.get(j);
            if (down[3] == 0 && !used[j] && hasFresh(across, fresh)
                  && down[0] >= across[0] && down[0] < across[0] + across[2]
                  && across[1] >= down[1] && across[1] < down[1] + down[2]
                  && colorAt(down[0], down[1]) == colorAt(across[0], across[1])) {
               used[i] = used[j] = true;
               makeSpecial(grid[down[0]][across[1]], ElemColorBombType.Surround, fresh);
            }
         }
      }
      for (int i = 0; i < runs.size; i++) {
         int[] run = runs.get(i);
         if (used[i] || run[2] < 4 || !hasFresh(run, fresh)) continue;
         // The pivot is the middle cell by default, for example index 2 of a run of four. A cell
         // of the latest swap inside the run takes its place, and the later of the two if both are
         // in it.
         GridCell pivot = runCell(run, run[2] / 2);
         for (int k = 0; k < run[2]; k++) {
            if (runCell(run, k) == swapFrom || runCell(run, k) == swapTo) pivot = runCell(run, k);
         }
         // Five or more in a run make a super candy. A horizontal four makes a Vertical bomb, and
         // a vertical four makes a Horizon bomb.
         makeSpecial(pivot, run[2] >= 5 ? null : (run[3] == 1 ? ElemColorBombType.Vertical : ElemColorBombType.Horizon), fresh);
      }
   }

   /** Keeps the cell's plain candy as a bomb of the type, or a super candy for null. */
   private void makeSpecial(GridCell cell, ElemColorBombType type, Array<Element> fresh) {
      // Only a plain, un-iced candy without a bomb can become special; anything else leaves the
      // call with nothing changed.
      if (!(cell.getElement() instanceof ColorBombElement)) return;
      ColorBombElement candy = (ColorBombElement) cell.getElement();
      if (candy.getBombType() != null || candy.getLayers() > 0) return;
      // The candy stays on the board. It leaves matched and fresh so this pass does not take it,
      // and created keeps the next gathering pass from taking it.
      matched.removeValue(candy, true);
      fresh.removeValue(candy, true);
      if (type != null) {
         candy.setBombType(type);
         created.add(candy);
      } else {
         // For a super candy, the plain candy is cleared without scoring and the new super candy
         // takes its cell.
         clearElement(this, candy, false);
         SuperCandyActor superCandy = new SuperCandyActor();
         place(superCandy, cell);
         created.add(superCandy);
      }
      AudioManager.playSound("mfx/sound_create.mp3");
   }

   /** Fires a bomb: its row, its column or the 3x3 around it; a super candy clears a colour. */
   static void triggerBomb(BoardScreen board, Element bomb) {
      GridCell at = bomb.getCell();
      // A bomb fires once, and only while it still has a cell.
      if (board.fired.contains(bomb, true) || at == null) {
         return;
      }
      board.fired.add(bomb);
      Array<GridCell> area = new Array<GridCell>();
      int color = 1;
      // A super candy fired by a blast, rather than by a swap, clears the colour most candies
      // have.
      if (bomb.getType() == ElemType.SuperCandy) {
         color = board.commonColor();
         for (GridCell cell : board.cellList) {
            if (board.colorAt(cell.getCol(), cell.getRow()) == color) area.add(cell);
         }
      } else {
         ColorBombElement candy = (ColorBombElement) bomb;
         color = candy.getColorIndex();
         for (GridCell cell : board.cellList) {
            int dc = Math.abs(cell.getCol() - at.getCol());
            int dr = Math.abs(cell.getRow() - at.getRow());
            // Horizon takes the whole row, Vertical the whole column, and Surround the nine cells
            // within one step. The bomb's own cell falls in each area.
            if ((candy.getBombType() == ElemColorBombType.Horizon && dr == 0)
                  || (candy.getBombType() == ElemColorBombType.Vertical && dc == 0)
                  || (candy.getBombType() == ElemColorBombType.Surround && dc <= 1 && dr <= 1)) {
               area.add(cell);
            }
         }
      }
      // The bomb itself is hit first, then every element in its area. A bomb in the area fires in
      // turn once it is cleared (see onElementCleared).
      board.hit(bomb);
      for (GridCell cell : area) {
         Element element = cell.getElement();
         if (element != null) {
            board.hit(element);
         }
         // (color - 1) % 6 keeps the flash within the six images; for example, colour 3 uses image
         // 2.
         Image flash = ViewHelper.createImage(AssetPaths.skillEffectImages[(color - 1) % 6]);
         board.effectLayer.addActor(flash);
         flash.setPosition(centerX(cell), centerY(cell), Align.center);
         flash.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
         spawnEffects(board, flash);
      }
   }

   /** A hit element is gathered by the next check, or, in the fast end bonus, removed in passes. */
   private void hit(Element element) {
      // Each element is queued once; hitting the same element again in either mode changes
      // nothing.
      if (fast) {
         if (!pendingElements.contains(element, true)) {
            pendingElements.add(element);
            element.activate();
         }
      } else if (!doomed.contains(element, true)) {
         doomed.add(element);
      }
   }

   /** The colour most candies on the board have. */
   private int commonColor() {
      // counts is sized 7 for colours 1 to 6. best starts at the level's first colour, and only a
      // strictly higher count replaces it, so ties keep the earlier leader. For example, colours 2
      // and 5 with four candies each, starting from 2, give 2.
      int[] counts = new int[7];
      int best = GameState.colors.length > 0 ? GameState.colors[0] : 1;
      for (GridCell cell : cellList) {
         int color = colorAt(cell.getCol(), cell.getRow());
         if (color > 0 && ++counts[color] > counts[best]) best = color;
      }
      return best;
   }

   // ---------------------------------------------------------------- collecting and removal

   /** Starts the collect animation of a matched element. */
   static void onElementCollected(BoardScreen board, Element element) {
      // A monster's own actions are cleared so the pulse does not run alongside them.
      if (element instanceof MonsterActor) {
         element.clearActions();
      }
      element.setOrigin(Align.center);
      element.addAction(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.08f), Actions.scaleTo(1f, 1f, 0.08f)));
   }

   /**
    * Takes a matched or hit element: ice, cake and honey lose a layer, a gift box opens, anything
    * else is removed. True when a cell empties or gets a new element.
    */
   static boolean tryCollect(BoardScreen board, Element element) {
      // An element that left its cell, or is already leaving, is ignored, so a second hit in the
      // same pass does nothing.
      GridCell cell = element.getCell();
      if (cell == null || cell.getElement() != element || board.removing.contains(element, true)) {
         return false;
      }
      // An iced candy loses one layer per hit and scores 5; the candy stays and its cell stays
      // full.
      if (element instanceof ColorBombElement && ((ColorBombElement) element).getLayers() > 0) {
         ColorBombElement candy = (ColorBombElement) element;
         candy.setLayers(candy.getLayers() - 1);
         GameState.levelScore += 5;
         return false;
      }
      // A cake above stage 1 drops a stage and scores 5; it is removed only when hit at stage 1.
      if (element instanceof CakeElement && ((CakeElement) element).getCakeStage() > 1) {
         CakeElement cake = (CakeElement) element;
         cake.setCakeStage(cake.getCakeStage() - 1);
         GameState.levelScore += 5;
         return false;
      }
      // Honey loses its lid to the first hit, while the lid is still on the stage; a later hit
      // removes the honey itself.
      if (element instanceof HoneyElement && ((HoneyElement) element).getLidImage().getParent() != null) {
         Image lid = ((HoneyElement) element).getLidImage();
         lid.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, board.cellHeight / 2f, 0.3f), Actions.fadeOut(0.3f)), Actions.removeActor()));
         spawnEffects(board, lid);
         return false;
      }
      // Earlier animations are stopped so the leaving actions run alone.
      element.clearActions();
      board.removing.add(element);
      // The item takes the box's cell at once, so the cell never reads as empty. The box counts
      // toward the ColorBox target, scores 10, and is removed after 0.3 s by its actions.
      if (element instanceof GiftBoxElement) {
         GiftBoxElement box = (GiftBoxElement) element;
         Element item = board.createItem(box.getTargetId());
         box.decreaseCount();
         cell.setElement(item);
         board.elements.add(item);
         Image lid = box.getLidImage();
         lid.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, board.cellHeight, 0.3f), Actions.fadeOut(0.3f)), Actions.removeActor()));
         board.flyToTarget(box, CollectTargetType.ColorBox.getTargetId());
         GameState.levelScore += 10;
         box.addAction(Actions.sequence(Actions.delay(0.3f), new PlaceItemAction(board, item, cell),
               new RemoveFromCellAction(board, box), new RemoveElementAction(board, box)));
         return true;
      }
      if (element instanceof MonsterActor) {
         // Records that a monster has been taken.
         board.monstersAwake = true;
      }
      element.setOrigin(Align.center);
      // Shrinks for 0.15 s before RemoveFromCellAction runs, and stays in removing until it is
      // cleared.
      element.addAction(Actions.sequence(Actions.scaleTo(0.2f, 0.2f, 0.15f), new RemoveFromCellAction(board, element)));
      return true;
   }

   /** Removes the element from the board now, counting it; with effect a flash shows. */
   static void removeElement(BoardScreen board, Element element, boolean effect) {
      // The immediate path: unlike tryCollect, there is no animation and no layer or stage logic.
      clearElement(board, element, false);
      if (effect) {
         Image flash = ViewHelper.createImage("element/guanghua-texiao.png");
         board.effectLayer.addActor(flash);
         flash.setPosition(element.getX() + element.getWidth() / 2f, element.getY() + element.getHeight() / 2f, Align.center);
         flash.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
         spawnEffects(board, flash);
      }
      onElementCleared(board, element);
   }

   /** Takes the element off its cell and the stage; dropped says it already left the list. */
   static void clearElement(BoardScreen board, Element element, boolean dropped) {
      if (!dropped) {
         board.elements.removeValue(element, true);
      }
      // Off the stage its removal actions stop, so it waits for nothing more.
      board.removing.removeValue(element, true);
      GridCell cell = element.getCell();
      // The cell is emptied only if this element still holds it. A cell that another element has
      // entered keeps that element, and only emptied cells go on to wear their floors.
      if (cell != null && cell.getElement() == element) {
         cell.setElement(null);
         board.clearedCells.add(cell);
      }
      // The lids are separate actors, so they have to leave with their element.
      if (element instanceof HoneyElement) {
         ((HoneyElement) element).getLidImage().remove();
      } else if (element instanceof GiftBoxElement) {
         ((GiftBoxElement) element).getLidImage().remove();
      }
      element.remove();
   }

   /** Counts a cleared element: score, its target, its floor, and a bomb among them fires. */
   static void onElementCleared(BoardScreen board, Element element) {
      // Every cleared element scores 10. The floor check runs as an action on the effect layer,
      // after the current removals.
      GameState.levelScore += 10;
      board.effectLayer.addAction(new CheckFloorAction(board));
      board.flyToTarget(element, element.getTargetId());
      if (element instanceof ColorBombElement) {
         // The candy bits image is chosen by colour index minus one, so a colour 1 candy uses
         // image 0.
         Image bits = ViewHelper.createImage(AssetPaths.candyBlockImages[((ColorBombElement) element).getColorIndex() - 1]);
         board.effectLayer.addActor(bits);
         bits.setPosition(element.getX() + element.getWidth() / 2f, element.getY() + element.getHeight() / 2f, Align.center);
         bits.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, -30, 0.3f), Actions.fadeOut(0.3f)), Actions.removeActor()));
         spawnEffects(board, bits);
      }
      // Bombs and super candies fire when cleared, which lets blasts chain; fired keeps each bomb
      // to one firing.
      if (isBomb(element) || element.getType() == ElemType.SuperCandy) {
         triggerBomb(board, element);
      }
   }

   /** A copy of the element flies to its HUD target; the target counts when it lands. */
   private void flyToTarget(Element element, int targetId) {
      // Only the first target with this id gets a flying copy. An element whose id matches no
      // target flies nowhere and counts nothing.
      for (int i = 0; i < GameState.targets.length; i++) {
         if (GameState.targets[i] == targetId) {
            ActorProxy copy = new ActorProxy(element);
            copy.setPosition(element.getX(), element.getY());
            effectLayer.addActor(copy);
            Actor icon = targetIcons[i];
            // The copy's centre travels to the icon's centre in 0.5 s, and the target is counted
            // only when it arrives.
            copy.addAction(Actions.sequence(Actions.moveTo(icon.getX() + icon.getWidth() / 2f - copy.getWidth() / 2f,
                  icon.getY() + icon.getHeight() / 2f - copy.getHeight() / 2f, 0.5f),
                  new AddCollectedAction(this, targetId), Actions.removeActor()));
            spawnEffects(this, copy);
            return;
         }
      }
   }

   /** Counts n of a target; more than is left counts as done. */
   static void addCollected(BoardScreen board, int targetId, int n) {
      // Takes n from the first entry with this id that is still above 0. For example, counts {0,
      // 3} for the same id twice and n = 5 set the second entry to 0.
      for (int i = 0; i < GameState.targets.length; i++) {
         if (GameState.targets[i] == targetId && GameState.counts[i] > 0) {
            GameState.counts[i] = Math.max(0, GameState.counts[i] - n);
            return;
         }
      }
   }

   /** Each floor under a cell that was cleared drops a state; at 0 it is gone. */
   static void checkFloor(BoardScreen board) {
      // A floor wears once for each time its cell appears in the list, so a cell listed twice
      // loses two states.
      for (GridCell cell : board.clearedCells) {
         BreadActor floor = cell.getFloor();
         if (floor != null && floor.getState() > 0) {
            floor.setState(floor.getState() - 1);
            floor.setVisible(floor.getState() > 0);
         }
      }
      board.clearedCells.clear();
   }

   /** An ice cream on an exit arrow leaves the board and counts. */
   static void activateIceCream(BoardScreen board, IceCreamElement iceCream) {
      // An ice cream already leaving is skipped, so it cannot be counted twice.
      if (board.removing.contains(iceCream, true)) {
         return;
      }
      board.removing.add(iceCream);
      iceCream.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, -board.cellHeight, 0.3f),
            Actions.fadeOut(0.3f)), new RemoveFromCellAction(board, iceCream)));
   }

   /** Keeps the board's lists right after an element changed place; a monster finds its targets. */
   static void markForRemoval(BoardScreen board, Element element) {
      // isActivatable runs here only to refresh the monster's jump list.
      if (element instanceof MonsterActor) {
         isActivatable((MonsterActor) element);
      }
      // The list is rebuilt from the cells, so an element no longer in a cell drops out, and one
      // that took a cell is added.
      board.elements.clear();
      for (GridCell cell : board.cellList) {
         if (cell.getElement() != null) {
            board.elements.add(cell.getElement());
         }
      }
   }

   /** A monster can jump when a plain candy stands beside it; those cells become its list. */
   static boolean isActivatable(MonsterActor monster) {
      // The jump list is cleared first, so a monster off its cell is left with an empty list and
      // false.
      Array<GridCell> targets = monster.getJumpTargets();
      targets.clear();
      GridCell at = monster.getCell();
      if (at == null || at.getElement() != monster) {
         return false;
      }
      for (Direction direction : Direction.CROSS) {
         GridCell next = at.neighbor(direction);
         Element element = next == null ? null : next.getElement();
         // Only plain, un-iced candies without a bomb count as jump targets.
         if (element != null && element.getType() == ElemType.Color && !isBomb(element)
               && ((ColorBombElement) element).getLayers() <= 0) {
            targets.add(next);
         }
      }
      return targets.size > 0;
   }

   /** Effects the board waits for before it is still. */
   static void spawnEffects(BoardScreen board, Actor actor) {
      board.effects.add(actor);
   }

   /**
    * Raises each actor and also its parent, so an actor inside a layer lifts the whole layer above
    * its siblings.
    */
   static void bringToFront(BoardScreen board, Actor[] actors) {
      for (Actor actor : actors) {
         actor.toFront();
         if (actor.getParent() != null) {
            actor.getParent().toFront();
         }
      }
   }

   /**
    * Returns the first position of the colour in the array, or -1 when it is absent.
    */
   static int findColorIndex(BoardScreen board, int colorIndex, int[] colors) {
      for (int i = 0; i < colors.length; i++) {
         if (colors[i] == colorIndex) return i;
      }
      return -1;
   }

   /** Nothing moves, flies or waits to be removed. */
   boolean isStill() {
      // Not still while anything is leaving the board.
      if (removing.size > 0) {
         return false;
      }
      for (int i = effects.size - 1; i >= 0; i--) {
         Actor effect = effects.get(i);
         // An effect that became an element of the board, like a monster that jumped, is done.
         if (effect.getParent() == null || !effect.hasActions()
               || (effect instanceof Element && elements.contains((Element) effect, true))) {
            // Finished effects are pruned here, walking backwards so removeIndex does not skip an
            // entry.
            effects.removeIndex(i);
         }
      }
      if (effects.size > 0) {
         return false;
      }
      // A monster's own actions do not count, so they never hold the board up.
      for (Element element : elements) {
         if (!(element instanceof MonsterActor) && element.hasActions()) return false;
      }
      // The slide proxies live in elementLayer, and a fall is not over until they stop.
      for (Actor actor : elementLayer.getChildren()) {
         if (actor.hasActions()) return false;
      }
      return true;
   }

   // ---------------------------------------------------------------- falling

   /** Parent links: an element falls from the cell above, or from the cell linked before. */
   static void prepareBoard(BoardScreen board) {
      // The child lists are cleared first because the loop below rebuilds every one of them.
      for (GridCell cell : board.cellList) {
         cell.getChildCells().clear();
      }
      for (GridCell cell : board.cellList) {
         // A cell's parent is the cell linked before it, or else the cell above. The cell above is
         // refused when it links onward to a different cell, because its elements leave through
         // that link instead.
         GridCell parent = cell.getLinkedBefore() != null ? cell.getLinkedBefore() : cell.neighbor(Direction.Up);
         if (parent != null && parent.getLinkedAfter() != null && parent.getLinkedAfter() != cell) {
            parent = null;
         }
         cell.setParentCell(parent);
         if (parent != null) {
            parent.getChildCells().add(cell);
         }
         // Roots are marked: new elements enter the board there.
         cell.setMarked(parent == null);
      }
   }

   static void clearMarks(BoardScreen board) {
      for (GridCell cell : board.cellList) {
         cell.setMarked(false);
      }
   }

   /** What the board goes on with once still: removals, falls, matches, or nothing. */
   static Step getNextStep(BoardScreen board) {
      // Checked in this order: pending bonus removals, then a fall if any cell can be filled
      // (fall(false) only tests), then a check if anything is doomed or a run stands. null means
      // the board is settled.
      if (board.pendingElements.size > 0) {
         return board.getCollapseStep();
      } else if (board.fall(false).size > 0) {
         return board.getFallStep();
      } else if (board.doomed.size > 0 || board.findRuns().size > 0) {
         return board.createCheckStep();
      }
      return null;
   }

   /**
    * Fills empty cells: each takes the nearest element above it along the parent links, or a new
    * candy entering at the root. A cell a blocker keeps from that takes a movable element from the
    * cells up left or up right, once nothing falls straight. Without apply it only tells whether
    * any cell can be filled.
    */
   private Array<Actor> fall(boolean apply) {
      Array<Actor> moved = new Array<Actor>();
      // Counts new candies per root in this call, keyed col * 1000 + row (unique while there are
      // fewer than 1000 rows), so each new candy starts a cell above the previous one.
      IntIntMap entered = new IntIntMap();
      // Rows go bottom up, so lower cells take their elements first, and cells above then find the
      // gaps those moves left.
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < cols; col++) {
            GridCell cell = grid[col][row];
            if (cell == null || cell.getElement() != null) continue;
            Array<GridCell> path = new Array<GridCell>();
            path.add(cell);
            GridCell parent = cell.getParentCell();
            GridCell source = null;
            boolean blocked = false;
            // Walks up the parent links through empty cells and stops at the first element, at the
            // root, or when a link points back into the path.
            while (parent != null && !path.contains(parent, true)) {
               Element element = parent.getElement();
               if (element != null) {
                  source = parent;
                  blocked = !isMovable(element) || removing.contains(element, true);
                  break;
               }
               path.add(parent);
               parent = parent.getParentCell();
            }
            // Skipped when the nearest element cannot move or is leaving, or when the walk stopped
            // on a loop. A walk that reached the root without finding an element gets a new candy
            // there.
            if (blocked || (source == null && parent != null)) continue;
            if (!apply) {
               moved.add(cell);
               return moved;
            }
            Element element;
            GridCell root = path.peek();
            if (source != null) {
               element = source.getElement();
               source.setElement(null);
               // The source is added to the path so the slide starts from it.
               path.add(source);
            } else {
               element = randomCandy();
               int key = root.getCol() * 1000 + root.getRow();
               int count = entered.getAndIncrement(key, 0, 1) + 1;
               itemLayer.addActor(element);
               elements.add(element);
               // A new candy starts count cells above its root and drops there in moveTime *
               // count. For example, the second one at a root starts 2 cells up and takes 0.2 s.
               element.setPosition(centerX(root), centerY(root) + count * cellHeight, Align.center);
               element.getSequence().addAction(moveTo(root, moveTime * count));
            }
            cell.setElement(element);
            slide(element, path);
            moved.add(element);
         }
      }
      // Diagonal moves are tried only when nothing can fall straight down.
      if (moved.size > 0) {
         return moved;
      }
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < cols; col++) {
            GridCell cell = grid[col][row];
            if (cell == null || cell.getElement() != null) continue;
            // Up-left is tried before up-right, and each empty cell takes at most one diagonal
            // element per call.
            for (Direction direction : new Direction[]{Direction.LeftUp, Direction.RightUp}) {
               GridCell side = cell.neighbor(direction);
               Element element = side == null ? null : side.getElement();
               if (element != null && isMovable(element) && !removing.contains(element, true)) {
                  if (!apply) {
                     moved.add(cell);
                     return moved;
                  }
                  side.setElement(null);
                  cell.setElement(element);
                  element.getSequence().addAction(moveTo(cell, moveTime));
                  moved.add(element);
                  break;
               }
            }
         }
      }
      return moved;
   }

   /** Moves the element down its path, from the last cell to the first. */
   private void slide(Element element, Array<GridCell> path) {
      SequenceAction sequence = element.getSequence();
      // path[0] is the cell being filled and the last entry is the source or root, so the steps
      // run from the top down, each taking moveTime. Three steps take 0.3 s.
      for (int i = path.size - 1; i > 0; i--) {
         GridCell from = path.get(i);
         GridCell to = path.get(i - 1);
         if (to.getLinkedBefore() == from) {
            // Linked cells are not neighbours: one proxy slides out of the first, one into the
            // second, and the element shows again when both are done.
            ActorProxy out = new ActorProxy(element);
            ActorProxy in = new ActorProxy(element);
            out.setVisible(false);
            in.setVisible(false);
            elementLayer.addActor(out);
            elementLayer.addActor(in);
            out.setPosition(centerX(from) - element.getWidth() / 2f, centerY(from) - element.getHeight() / 2f);
            // The in proxy starts one cell above the target, and both proxies slide down one cell
            // height.
            in.setPosition(centerX(to) - element.getWidth() / 2f, centerY(to) - element.getHeight() / 2f + cellHeight);
            sequence.addAction(new SlideProxyAction(this, out, -cellHeight));
            sequence.addAction(new SlideProxyAction(this, in, -cellHeight));
            // The real element hides and jumps to the target cell; ShowAfterProxiesAction shows it
            // again.
            sequence.addAction(Actions.visible(false));
            sequence.addAction(moveTo(to, 0));
            sequence.addAction(new ShowAfterProxiesAction(this, out, in));
         } else {
            sequence.addAction(moveTo(to, moveTime));
         }
      }
   }

   Step getFallStep() {
      return new FallStep();
   }

   /** New candies enter as the fall fills the roots, so a refill is a fall. */
   Step createRefillStep() {
      return getFallStep();
   }

   Step getCollapseStep() {
      return new CollapseStep(this, "collapse");
   }

   Step getIdleStep() {
      return new IdleStep();
   }

   Step createCheckStep() {
      // created is cleared for each check, so specials made in an earlier check can be gathered by
      // this one.
      created.clear();
      Step check = new Step("check");
      check.addChild(new GatherStep(this, "gather"));
      check.addChild(new CollectStep(this, "collect"));
      return check;
   }

   Step createFinishStep() {
      return new FinishStep();
   }

   /** Waits for removals, then fills the board and waits for the elements to land. */
   private final class FallStep extends Step {
      private boolean started;

      FallStep() {
         super("fall");
      }

      @Override
      public void act(float delta) {
         if (!started) {
            // Waits until nothing is leaving, because fall will not move leaving elements and
            // their cells are still full.
            if (removing.size > 0) {
               finished = false;
               return;
            }
            started = true;
            // Floors wear down before the fall, from the cells cleared so far.
            checkFloor(BoardScreen.this);
            addChild(new ActorActionStep(fall(true)));
            // The arrow step runs after the fall's elements have landed.
            addChild(new ArrowStep(BoardScreen.this, "arrows"));
         }
         super.act(delta);
      }
   }

   /** Waits until the board is still, then decides once. */
   private abstract class StillStep extends Step {
      private boolean decided;

      StillStep(String name) {
         super(name);
      }

      @Override
      public void act(float delta) {
         if (!decided) {
            // Keeps the step unfinished until the board is still; onStill then runs exactly once.
            if (!isStill()) {
               finished = false;
               return;
            }
            decided = true;
            onStill();
         }
         super.act(delta);
      }

      abstract void onStill();
   }

   /** Once still, the board goes on with what it needs. */
   private final class IdleStep extends StillStep {
      IdleStep() {
         super("idle");
      }

      @Override
      void onStill() {
         setNext(getNextStep(BoardScreen.this));
      }
   }

   /** End of a turn: win, out of moves, the combo gift, or the monsters' turn and a move check. */
   private final class FinishStep extends StillStep {
      FinishStep() {
         super("finish");
      }

      @Override
      void onStill() {
         finishTurn(this);
      }
   }

   private void finishTurn(Step finish) {
      // Nothing more happens after a win or a loss.
      if (won || lost) {
         return;
      }
      // Targets met with moves left start the end bonus once, with fast on, and a later finish
      // decides again. Targets met with no moves left, or after the bonus, win.
      if (targetsMet()) {
         if (MoveCounter.getCount() > 0 && !bonusDone) {
            bonusDone = true;
            fast = true;
            finish.setNext(createFinishStep());
            finish.setNext(new EndBonusStep(this, "bonus"));
         } else {
            win();
         }
      } else if (MoveCounter.getCount() <= 0) {
         outOfMoves();
      } else if (combo >= LONG_COMBO) {
         openComboGift();
      } else {
         finish.setNext(new CheckNoMovesStep(this, "checkNoMoves"));
         // The monsters' turn is queued only when at least one monster is still on the board.
         for (Element element : elements) {
            if (element instanceof MonsterActor) {
               finish.setNext(new MonsterTurnStep(this, "monsters"));
               break;
            }
         }
      }
   }

   boolean targetsMet() {
      // With no targets at all this returns true.
      for (int count : GameState.counts) {
         if (count > 0) return false;
      }
      return true;
   }

   // ---------------------------------------------------------------- dialogs

   private void win() {
      won = true;
      // busy blocks input and pause from now on; fast is turned off so later hits go through
      // doomed.
      busy = true;
      fast = false;
      int stars = 0;
      for (int threshold : GameState.starScores) {
         // Stars count thresholds strictly below the score. For example, thresholds {1000, 2000,
         // 3000} and a score of 2500 give 2 stars; a score equal to a threshold does not earn it.
         if (GameState.levelScore > threshold) stars++;
      }
      // A passed level keeps at least one star, so the next one opens.
      Map<Object, Object> saved = SaveManager.getSaveData().getNestedMap("levelStars");
      // The better of the new count (at least 1) and the saved one is kept, so replaying a level
      // never lowers its stars.
      saved.put(GameState.levelId, Math.max(Math.max(1, stars), GameUtils.Helpers.getLevelStars(GameState.levelId)));
      SaveManager.save();
      AdManager.reportPassLevel(GameState.levelId);
      WinDialog dialog = new WinDialog();
      addActor(dialog);
      dialog.show();
   }

   private void outOfMoves() {
      busy = true;
      final ContinueDialog dialog = new ContinueDialog();
      // Continuing closes the dialog and clears busy so play resumes; the hide listener ends the
      // level with a loss.
      dialog.listener = () -> {
         GameState.movesLeft.addFive(0);
         dialog.remove();
         busy = false;
      };
      dialog.setHideListener(popup -> lose());
      addActor(dialog);
      dialog.show();
   }

   private void lose() {
      lost = true;
      LoseDialog dialog = new LoseDialog();
      addActor(dialog);
      dialog.show();
   }

   private void openComboGift() {
      busy = true;
      // The combo count starts again from 0 once the gift opens.
      combo = 0;
      ComboDialog dialog = new ComboDialog();
      dialog.onComplete = new ColorBombBonusListener(this, dialog);
      dialog.setHideListener(new ComboEndCallback(this, dialog));
      addActor(dialog);
      dialog.show();
   }

   private void openPause() {
      // Ignored while another dialog is up or the level is over.
      if (busy || won || lost) {
         return;
      }
      busy = true;
      // The dialog is created once and reused. Closing it clears busy, and hiding it checks for
      // matches left on the board.
      if (pauseDialog == null) {
         pauseDialog = new PauseDialog();
         pauseDialog.closeCallback = () -> busy = false;
         pauseDialog.setHideListener(new CheckMatchesCallback(this));
         addActor(pauseDialog);
      }
      pauseDialog.show();
   }

   /** After a dialog closes: a board left with matches or gaps goes on and finishes its turn. */
   void checkPendingMatches() {
      // Only acts when the board is idle and getNextStep finds work. An idle step then carries
      // that work out, and a finish step ends the turn.
      if (!busy && !won && !lost && rootStep.finished && getNextStep(this) != null) {
         rootStep.addChild(getIdleStep());
         rootStep.addChild(createFinishStep());
      }
   }

   // ---------------------------------------------------------------- moves left

   /** Whether the cell's element can start a match with one swap. */
   boolean isEliminatable(GridCell cell) {
      if (cell == null || cell.getElement() == null) {
         return false;
      }
      // A super candy can start a match when any neighbour on the four sides holds a movable
      // element.
      if (cell.getElement().getType() == ElemType.SuperCandy) {
         for (Direction direction : Direction.CROSS) {
            GridCell next = cell.neighbor(direction);
            if (next != null && next.getElement() != null && isMovable(next.getElement())) return true;
         }
         return false;
      }
      for (MatchPattern pattern : MatchPattern.templates) {
         if (pattern.matchesSameColor(grid, cell)) return true;
      }
      return false;
   }

   /**
    * Trades cells in the grid at once and animates over 0.3 s, with no run test and no move cost,
    * unlike trySwap.
    */
   void swapElements(ColorBombElement first, ColorBombElement second) {
      GridCell firstCell = first.getCell();
      GridCell secondCell = second.getCell();
      firstCell.setElement(second);
      secondCell.setElement(first);
      first.addAction(moveTo(secondCell, 0.3f));
      second.addAction(moveTo(firstCell, 0.3f));
   }

   /**
    * Leaves the element's old cell as it was.
    */
   void swapElementWithCell(ColorBombElement element, GridCell cell) {
      cell.setElement(element);
      element.addAction(moveTo(cell, 0.3f));
   }

   // ---------------------------------------------------------------- super candy

   /** A super candy swapped with a candy clears every candy of that colour. */
   private final class SuperCandyStep extends OneShotStep {
      private final Element superCandy;
      private final Element other;

      SuperCandyStep(Element superCandy, Element other) {
         super("superCandy");
         this.superCandy = superCandy;
         this.other = other;
      }

      @Override
      public void onStart() {
         // Marked as fired first, so no later blast fires it a second time.
         fired.add(superCandy);
         // Clears the colour of the candy it was swapped with; for any other partner it clears the
         // most common colour.
         int color = other instanceof ColorBombElement ? ((ColorBombElement) other).getColorIndex() : commonColor();
         if (other.getType() == ElemType.SuperCandy) {
            hit(other);
         }
         Image glow = ViewHelper.createImage("element/guanghua-texiao.png");
         effectLayer.addActor(glow);
         glow.setOrigin(Align.center);
         glow.addAction(new FollowActorAction(BoardScreen.this, superCandy));
         Array<Actor> waiting = new Array<Actor>();
         waiting.add(superCandy);
         float delay = 0.2f;
         for (GridCell cell : cellList) {
            Element element = cell.getElement();
            if (element == superCandy || colorAt(cell.getCol(), cell.getRow()) != color) continue;
            // Iced candies of that colour are hit, losing a layer, rather than cleared.
            if (((ColorBombElement) element).getLayers() > 0) {
               hit(element);
               continue;
            }
            Image star = ViewHelper.createImage("element/xiaoxingxing-texiao.png");
            effectLayer.addActor(star);
            star.setPosition(centerX(superCandy.getCell()), centerY(superCandy.getCell()), Align.center);
            star.addAction(Actions.sequence(Actions.moveToAligned(centerX(cell), centerY(cell), Align.center, delay),
                  Actions.fadeOut(0.1f), Actions.removeActor()));
            spawnEffects(BoardScreen.this, star);
            element.addAction(Actions.sequence(Actions.delay(delay), new ElementClearAction(BoardScreen.this, element)));
            waiting.add(element);
            // Each star leaves 0.03 s after the previous one: the first reaches its candy in 0.2
            // s, the tenth in 0.2 + 9 × 0.03 = 0.47 s, and the super candy shrinks 0.1 s after the
            // last.
            delay += 0.03f;
         }
         superCandy.addAction(Actions.sequence(Actions.delay(delay + 0.1f), new SuperCandyShrinkAction(BoardScreen.this, superCandy)));
         AudioManager.playSound("mfx/sound_create.mp3");
         // Waits for the super candy and every cleared candy to finish, then runs a check for the
         // runs the gaps make.
         setNext(new ActorActionStep(waiting)).setNext(createCheckStep());
      }
   }

   /** Ends a hint's glow. */
   private static final class GlowOff extends CallAction {
      GlowOff(Element[] glowing) {
         super(glowing);
      }

      @Override
      public void invoke() {
         // The payload is the array of elements passed to the constructor.
         for (Element element : (Element[]) payload) {
            element.setGlow(false);
         }
      }
   }
}
