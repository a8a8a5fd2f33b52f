/*
 * One-shot step that reshuffles the board. It groups the collectable Color elements by colour
 * index and lists every match-pattern placement on the board. It then picks the first placement it
 * can complete by swapping collectables of a suitable colour into it. Those swaps happen first;
 * the remaining collectables are then swapped in random pairs. On success, fall, check, a
 * 0.4-second delay and refill run as child steps; otherwise only a message is logged and nothing
 * moves.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.utils.Array;
import com.evvebex.g.cf.element.ColorBombElement;
import com.evvebex.g.cf.element.GridCell;
import com.evvebex.game.data.GameState;
import com.evvebex.game.data.MatchPattern;
import com.evvebex.g.cf.data.step.DelayStep;
import com.evvebex.g.cf.data.step.OneShotStep;
import com.evvebex.g.cf.data.types.ElemType;
import per.sunmes.lesrb.util.RandomUtil;

final class ResetBoardStep extends OneShotStep {
   private BoardScreen board;

   ResetBoardStep(BoardScreen board, String name) {
      super(name);
      this.board = board;
   }

   @Override
   public final void onStart() {
      // collectables holds every collectable Color element whose colour is in GameState.colors,
      // and byColor splits the same elements by colour index.
      Array collectables = new Array();
      Array[] byColor = new Array[GameState.colors.length];

      for(int i = 0; i < byColor.length; ++i) {
         byColor[i] = new Array();
      }

      for(int row = 0; row < this.board.rows; ++row) {
         for(int col = 0; col < this.board.cols; ++col) {
            GridCell cell = this.board.grid[col][row];
            if (cell != null && cell.getElement() != null && cell.getElement().getType() == ElemType.Color && cell.getElement().isCollectable()) {
               ColorBombElement element = (ColorBombElement)cell.getElement();
               int colorIndex = BoardScreen.findColorIndex(this.board, element.getColorIndex(), GameState.colors);
               // An element whose colour is not found gives a negative index and is left out of
               // both lists.
               if (colorIndex >= 0) {
                  byColor[colorIndex].add(element);
                  collectables.add(element);
               }
            }
         }
      }

      // each entry holds the pattern's target cell first, then its two other cells
      Array validBoxes = new Array();

      for(int row = 0; row < this.board.rows; ++row) {
         for(int col = 0; col < this.board.cols; ++col) {
            GridCell cell = this.board.grid[col][row];
            if (cell != null && cell.getElement() != null && cell.getElement().getType() == ElemType.Color) {
               // Every template is tried at every Color cell, so one cell can add several entries.
               for(MatchPattern pattern : MatchPattern.templates) {
                  if (pattern.matches(this.board.grid, cell)) {
                     GridCell[] boxes = new GridCell[3];
                     int targetIndex = pattern.getTargetIndex();
                     boxes[0] = pattern.getCells()[targetIndex];
                     int next = 1;

                     for(int i = 0; i < pattern.getCells().length; ++i) {
                        if (targetIndex != i) {
                           boxes[next] = pattern.getCells()[i];
                           ++next;
                        }
                     }

                     validBoxes.add(boxes);
                  }
               }
            }
         }
      }

      System.out.println("ValidBoxs size:" + validBoxes.size);
      ColorBombElement[] sources = new ColorBombElement[3];
      ColorBombElement[] targets = new ColorBombElement[3];

      // pick the first pattern whose cells can be filled from collectable elements of one color
      search:
      for(GridCell[] boxes : (Array<GridCell[]>)validBoxes) {
         ColorBombElement first = (ColorBombElement)boxes[1].getElement();
         ColorBombElement second = (ColorBombElement)boxes[2].getElement();
         // When neither non-target cell is collectable, both stay put. They must share a colour,
         // and one collectable of that colour is moved into the target cell.
         if (!first.isCollectable() && !second.isCollectable()) {
            if (first.getColorIndex() != second.getColorIndex()) {
               continue;
            }

            int colorIndex = BoardScreen.findColorIndex(this.board, first.getColorIndex(), GameState.colors);
            if (colorIndex < 0 || byColor[colorIndex].size <= 0) {
               continue;
            }

            sources[0] = (ColorBombElement)byColor[colorIndex].get(0);
            targets[0] = (ColorBombElement)boxes[0].getElement();
         } else {
            // When both non-target cells are collectable, a colour with at least three
            // collectables is needed to fill all three cells. The labelled break then ends the
            // whole search.
            if (first.isCollectable() && second.isCollectable()) {
               for(int i = 0; i < byColor.length; ++i) {
                  if (byColor[i].size > 2) {
                     for(int j = 0; j < boxes.length; ++j) {
                        sources[j] = (ColorBombElement)byColor[i].get(j);
                        targets[j] = (ColorBombElement)boxes[j].getElement();
                     }
                     break search;
                  }
               }
               // No colour has three collectables, so the search moves on to the next placement.
               continue;
            }

            // When exactly one non-target cell is collectable, second is made to point at the
            // fixed, non-collectable element, whose colour then decides the sources.
            if (!first.isCollectable()) {
               second = first;
            }

            int colorIndex = BoardScreen.findColorIndex(this.board, second.getColorIndex(), GameState.colors);
            // At least two collectables of that colour are required.
            if (colorIndex < 0 || byColor[colorIndex].size <= 1) {
               continue;
            }

            int taken = 0;

            // Each collectable cell among the three, the target included, takes the next
            // collectable of that colour in order. For example, a collectable target and a
            // collectable box 1 take entries 0 and 1.
            for(int i = 0; i < boxes.length; ++i) {
               if (boxes[i].getElement().isCollectable()) {
                  sources[i] = (ColorBombElement)byColor[colorIndex].get(taken);
                  targets[i] = (ColorBombElement)boxes[i].getElement();
                  ++taken;
               }
            }
         }
         // Any case that gets this far ends the search, so the first workable placement wins.
         break;
      }

      // Only sources[0] is checked, and it is set only when the target cell was given a source.
      if (sources[0] != null) {
         // Cells are recorded before any swap. The swap loop then reads each cell's current
         // element rather than the original source and target.
         GridCell[] sourceCells = new GridCell[3];
         GridCell[] targetCells = new GridCell[3];

         for(int i = 0; i < 3; ++i) {
            ColorBombElement source = sources[i];
            ColorBombElement target = targets[i];
            if (source != null) {
               sourceCells[i] = source.getCell();
               targetCells[i] = target.getCell();
            }
         }

         for(int i = 0; i < 3; ++i) {
            GridCell sourceCell = sourceCells[i];
            GridCell targetCell = targetCells[i];
            if (sourceCell != null) {
               // Elements already placed leave the list, so the random shuffle below does not move
               // them again.
               collectables.removeValue(sources[i], true);
               collectables.removeValue(targets[i], true);
               this.board.swapElements((ColorBombElement)sourceCell.getElement(), (ColorBombElement)targetCell.getElement());
            }
         }

         // Removes and swaps random pairs until at most one element is left. For example, five
         // leftovers give two swaps and one remaining.
         while(collectables.size > 1) {
            ColorBombElement first = (ColorBombElement)collectables.removeIndex(RandomUtil.randomIndex(collectables.size));
            ColorBombElement second = (ColorBombElement)collectables.removeIndex(RandomUtil.randomIndex(collectables.size));
            this.board.swapElements(first, second);
         }

         if (collectables.size == 1) {
            // The single leftover is swapped with its own cell.
            this.board.swapElementWithCell((ColorBombElement)collectables.get(0), ((ColorBombElement)collectables.get(0)).getCell());
         }

         // Children run in this order: fall, check, a 0.4-second delay, then refill.
         this.addChild(this.board.getFallStep());
         this.addChild(this.board.createCheckStep());
         this.addChild(new DelayStep(0.4F));
         this.addChild(this.board.createRefillStep());
      } else {
         System.out.println("Could Not Reset!.");
      }
   }
}
