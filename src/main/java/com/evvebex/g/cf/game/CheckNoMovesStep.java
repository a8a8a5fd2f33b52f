/*
 * One-shot step that scans the board grid one row at a time for any cell the board reports as
 * eliminatable. If no such cell exists, it logs a message and sets a board reset as its next step.
 */
package com.evvebex.g.cf.game;

import com.evvebex.g.cf.element.GridCell;
import com.evvebex.g.cf.data.step.OneShotStep;

final class CheckNoMovesStep extends OneShotStep {
   private BoardScreen board;

   CheckNoMovesStep(BoardScreen board, String name) {
      super(name);
      this.board = board;
   }

   @Override
   public final void onStart() {
      boolean found = false;
      int row = 0;

      rowLoop:
      while(row < this.board.rows) {
         int col = 0;

         while(true) {
            while(true) {
               if (col >= this.board.cols) {
                  ++row;
                  continue rowLoop;
               }

               // The grid is indexed column first, then row.
               GridCell cell = this.board.grid[col][row];
               if (this.board.isEliminatable(cell)) {
                  // A single eliminatable cell is enough, so the labelled break ends both loops at
                  // the first hit.
                  found = true;
                  break rowLoop;
               }

               ++col;
            }
         }
      }

      // With nothing found, the next step shuffles the board under the name "resetBoxMapColors".
      if (!found) {
         System.out.println("No Eliminatable!");
         BoardScreen screen = this.board;
         this.setNext(new ResetBoardStep(screen, "resetBoxMapColors"));
      }

   }
}
