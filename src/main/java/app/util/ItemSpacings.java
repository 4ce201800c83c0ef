/*
 * RecyclerView item decorations that pad every item by spacing on all sides and double it on
 * chosen edges. The doubled edges are the horizontal sides, the list's first and last edges
 * vertically or horizontally, or one side picked by position parity for two-column grids. Each one
 * decides from its spacing field and the item's position alone.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacings {

  public static class UniformSpacing extends RecyclerView.ItemDecoration {
    public int spacing;

    public UniformSpacing(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.left = spacing;
      outRect.right = spacing;
      outRect.bottom = spacing;
      outRect.top = spacing;
    }
  }

  public static class SideSpacing extends RecyclerView.ItemDecoration {
    public int spacing;

    public SideSpacing(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.bottom = spacing;
      outRect.top = spacing;
      // With spacing 8 this yields 16 left and right and 8 top and bottom.
      outRect.right = spacing * 2;
      outRect.left = spacing * 2;
    }
  }

  public static class VerticalEdgeSpacing extends RecyclerView.ItemDecoration {
    public int spacing;

    public VerticalEdgeSpacing(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.left = spacing;
      outRect.right = spacing;
      outRect.bottom = spacing;
      outRect.top = spacing;

      // Adapter position 0 gets a doubled top and the last position a doubled bottom, so the list
      // ends show twice the gap, and a single item gets both. An adapter must be set, since
      // getAdapter() is dereferenced.
      if (parent.getChildAdapterPosition(view) == 0) {
        outRect.top = spacing * 2;
      }

      if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
        outRect.bottom = spacing * 2;
      }
    }
  }

  public static class HorizontalEdgeSpacing extends RecyclerView.ItemDecoration {
    public int spacing;

    public HorizontalEdgeSpacing(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.left = spacing;
      outRect.right = spacing;
      outRect.bottom = spacing;
      outRect.top = spacing;

      // Horizontal counterpart: the first item doubles its left side and the last item its right.
      if (parent.getChildAdapterPosition(view) == 0) {
        outRect.left = spacing * 2;
      }

      if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
        outRect.right = spacing * 2;
      }
    }
  }

  public static class AlternatingSpacing extends RecyclerView.ItemDecoration {
    public int spacing;

    public AlternatingSpacing(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.left = spacing;
      outRect.right = spacing;
      outRect.bottom = spacing;
      outRect.top = spacing;

      // Even layout positions double the right side and odd ones the left, so in a two-column grid
      // the inner edges widen. With spacing 4, position 0 gets left 4 and right 8, and position 1
      // gets left 8 and right 4.
      if (parent.getChildLayoutPosition(view) % 2 == 0) {
        outRect.right = spacing * 2;
      } else {
        outRect.left = spacing * 2;
      }
    }
  }

  public static class FirstRowSpacing extends RecyclerView.ItemDecoration {
    public int spacing;

    public FirstRowSpacing(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.left = spacing;
      outRect.right = spacing;
      outRect.bottom = spacing;
      outRect.top = spacing;

      // Parity is reversed from AlternatingSpacing, so the outer edges are doubled instead, and
      // positions 0 and 1 (the first row of a two-column grid) also get a doubled top. With
      // spacing 4, position 0 gets left 8, right 4 and top 8, while position 2 gets top 4.
      if (parent.getChildLayoutPosition(view) % 2 == 1) {
        outRect.right = spacing * 2;
      } else {
        outRect.left = spacing * 2;
      }

      if (parent.getChildLayoutPosition(view) < 2) {
        outRect.top = spacing * 2;
      }
    }
  }
}
