package common.vsin.geometry;

import android.graphics.Point;
import android.graphics.Rect;

public final class Geometry
{
    // проверяет, что rect2 целиком лежит внутри rect1
	public static boolean containsRect(Rect rect1, Rect rect2)
	{
		if (rect1 == null || rect2 == null)
			return false;
		return  rect2.left >= rect1.left && rect2.right <= rect1.right
				&&
				rect2.top >= rect1.top && rect2.bottom <= rect1.bottom;
	}

    /**
     * находит пересечение прямой через src в направлении (dx, dy)
     * с перпендикулярной ей прямой через A + dst и записывает
     * в dst смещение точки пересечения относительно A
     */
	public static void computeIntersection(Point A, Point src, Point dst, int dx, int dy)
	{
		// Dereferences src before its null check below, so a null src throws here.
		Point B = new Point(src);
		B.offset(dx, dy);
		
		Point A1 = new Point(A);
		A1.offset(dst.x, dst.y);
		Point A2 = new Point(A1);
		// Rotating (dx, dy) by 90 degrees gives (-dy, dx), the perpendicular direction.
		A2.offset(-dy, dx);
		
        Point res = new Point();
		boolean found = false;
		if (src != null)
		{
			// x1, y1 - начало первого отрезка
			// x2, y2 - конец первого отрезка
			// x3, y3 - начало второго отрезка
			// x4, y4 - конец второго отрезка
			int x1 = A1.x;
			int y1 = A1.y;
			int x2 = A2.x;
			int y2 = A2.y;
			int x3 = src.x;
			int y3 = src.y;
			int x4 = B.x;
			int y4 = B.y;

			// направляющие векторы прямых и смещение между их началами
			int dx1 = x2-x1;
			int dy1 = y2-y1;
			int dx2 = x4-x3;
			int dy2 = y4-y3;
			int ox = x1-x3;
			int oy = y1-y3;

			// Both x-differences being zero makes parallel lines; they coincide only if the
			// starting points match on the compared coordinate.
			if (dx1 == 0 && dx2 == 0) // обе прямые вертикальны
			{
				if (y1 == y3)
				{
					res.x = x3;
					res.y = y3;
					found = true;
				}
			}
			else
			if (dy1 == 0 && dy2 == 0) // обе прямые горизонтальны
			{
				if (x1 == x3)
				{
					res.x = x3;
					res.y = y3;
					found = true;
				}
			}
			else
			{
				int num = ox*dy1 - oy*dx1;
				int denom = dy1*dx2 - dy2*dx1;
				// denom is the cross product of the two directions, zero exactly when they are
				// parallel.
				if (denom != 0) // если 0 то прямые параллельны
				{
					// num/denom is the parameter along src's line; e.g. dx=1,dy=0 from (0,0) and
					// A1=(5,3) gives t=5 and point (5,0).
					float offset = (float)num/denom;
					// Truncates toward zero, so fractional results lose up to one pixel.
					res.x = (int)(x3 + dx2*offset);
					res.y = (int)(dy2*offset + y3);
					found = true;
				}
			}
		}

        if (found)
        {
            dst.x = res.x - A.x;
            dst.y = res.y - A.y;
        }
	}
}
