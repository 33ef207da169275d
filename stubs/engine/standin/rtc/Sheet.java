// Part of the native engine stand-in: what the whiteboard drawer draws on, a whiteboard's current
// page (Board) or an annotation. Strokes, shapes, text, pictures and videos are kept as shapes in
// sheet coordinates (view coordinates with the sheet's scale and offset undone); snapshots are drawn
// with android.graphics. The channel's other users (RtcPeer) hear what changes.
package standin.rtc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.welvavia.rtc.api.Constants.WBToolType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import video.pano.rtc.impl.whiteboard.WBTextFormat;
import video.pano.rtc.impl.whiteboard.WBTextObject;

import static standin.rtc.NativeEngine.INVALID_ARGS;
import static standin.rtc.NativeEngine.INVALID_STATE;
import static standin.rtc.NativeEngine.NOT_EXIST;
import static standin.rtc.NativeEngine.NOT_FOUND;
import static standin.rtc.NativeEngine.OK;

abstract class Sheet {
    static final int SELECT = 1, PATH = 2, LINE = 3, RECT = 4, ELLIPSE = 5, IMAGE = 6, TEXT = 7, ERASER = 8, BRUSH = 9,
            ARROW = 10, LASER = 15, STAMP = 16, MEDIA = -1, VIEWER = 2, FAILED = -1, NO_PRIVILEGE = -13;

    final NativeEngine engine;
    final String id;
    int tool = SELECT, lineWidth = 2, fontStyle, fontSize = 24, role, width, height;
    float[] color = {0, 0, 0, 1};
    float scale = 1, offsetX, offsetY;
    boolean open, scaleMove = true;
    Shape drawing, selected;
    final List<Shape> undone = new ArrayList<>();

    Sheet(NativeEngine engine, String id) {
        this.engine = engine;
        this.id = id;
        DisplayMetrics screen = engine.context.getResources().getDisplayMetrics();
        width = screen.widthPixels;
        height = screen.heightPixels;
    }

    /** The sheet a drawer id names: an annotation ("pano-annotation-…") or a whiteboard. */
    static Sheet of(long handle, String id) {
        return id.startsWith("pano-annotation-") ? Annotation.of(handle, id) : Board.of(handle, id);
    }

    abstract List<Shape> shapes();

    abstract void updated();

    abstract void roleChanged();

    void viewChanged(boolean scaled) {
    }

    int fill() {
        return 0;
    }

    int role(int role) {
        this.role = role;
        roleChanged();
        return OK;
    }

    int lineWidth(int width) {
        if (width <= 0) {
            return INVALID_ARGS;
        }
        lineWidth = width;
        return OK;
    }

    int resize(int width, int height) {
        this.width = width;
        this.height = height;
        return OK;
    }

    static int argb(float[] c) {
        return Color.argb(c[3], c[0], c[1], c[2]);
    }

    float[] at(float x, float y) {
        return new float[] {(x + offsetX) / scale, (y + offsetY) / scale};
    }

    float[] view(float[] p) {
        return new float[] {p[0] * scale - offsetX, p[1] * scale - offsetY};
    }

    Shape shape(int tool, int color) {
        return new Shape(tool, color, fill(), lineWidth, engine.uid);
    }

    // Touches, as the drawer turns them into actions

    int begin(float x, float y) {
        drawing = null;
        if (role == VIEWER) {
            return NO_PRIVILEGE;
        }
        if (tool == ERASER) {
            erase(x, y);
        } else if (tool >= PATH && tool <= ELLIPSE || tool == BRUSH || tool == ARROW || tool == LASER) {
            drawing = shape(tool, argb(color));
            drawing.points.add(at(x, y));
        }
        return OK;
    }

    int move(float x, float y) {
        if (tool == ERASER && role != VIEWER) {
            erase(x, y);
        } else if (drawing != null) {
            float[] p = at(x, y), last = drawing.points.get(drawing.points.size() - 1);
            boolean freehand = drawing.tool == PATH || drawing.tool == BRUSH || drawing.tool == LASER;
            if (p[0] == last[0] && p[1] == last[1]) {
                return OK;
            } else if (freehand || drawing.points.size() < 2) {
                drawing.points.add(p);
            } else {
                drawing.points.set(1, p);
            }
        }
        return OK;
    }

    int end(float x, float y) {
        move(x, y);
        if (drawing != null && drawing.tool != LASER) {
            add(drawing);
        }
        drawing = null;
        return OK;
    }

    int cancel() {
        drawing = null;
        return OK;
    }

    int scroll(float dx, float dy) {
        return scaleMove ? view(scale, offsetX + dx, offsetY + dy) : OK;
    }

    /** A pinch by factor about the view point (x, y), which stays over the same sheet point. */
    int zoom(float x, float y, float factor) {
        float[] p = at(x, y);
        float s = scale * factor;
        return scaleMove ? view(s, p[0] * s - x, p[1] * s - y) : OK;
    }

    int view(float scale, float offsetX, float offsetY) {
        if (scale <= 0) {
            return INVALID_ARGS;
        }
        boolean scaled = scale != this.scale;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        viewChanged(scaled);
        return OK;
    }

    void add(Shape shape) {
        shapes().add(shape);
        undone.clear();
        changed("draw " + shape);
    }

    void changed(String what) {
        updated();
        engine.tellPeers(id + " " + what);
    }

    private void erase(float x, float y) {
        float[] p = at(x, y);
        for (Shape shape : new ArrayList<>(shapes())) {
            if (shape.near(p[0], p[1], lineWidth + shape.width / 2)) {
                shapes().remove(shape);
                changed("erase " + shape);
            }
        }
    }

    int undo() {
        List<Shape> shapes = shapes();
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (shapes.get(i).owner == engine.uid) {
                Shape shape = shapes.remove(i);
                undone.add(shape);
                changed("undo " + shape);
                return OK;
            }
        }
        return INVALID_STATE;
    }

    int redo() {
        if (undone.isEmpty()) {
            return INVALID_STATE;
        }
        Shape shape = undone.remove(undone.size() - 1);
        shapes().add(shape);
        changed("redo " + shape);
        return OK;
    }

    /** Removes the shapes of one user, or everyone's for a negative id. */
    int clear(long owner) {
        shapes().removeIf(shape -> owner < 0 || shape.owner == owner);
        changed("clear " + (owner < 0 ? "all" : owner));
        return OK;
    }

    // Text

    int textFormat(WBTextFormat format) {
        format.setStyle(fontStyle);
        format.setSize(fontSize);
        format.setColor(color[0], color[1], color[2], color[3]);
        return OK;
    }

    int drawText(WBTextObject text) {
        if (text.getText() == null || text.getText().isEmpty()) {
            return OK;
        }
        Shape shape = shape(TEXT, text.getColor());
        shape.text = text.getText();
        shape.size = text.getSize();
        shape.style = text.getStyle();
        shape.points.add(at(text.getX(), text.getY()));
        add(shape);
        return OK;
    }

    int selectText(float x, float y, WBTextObject out) {
        float[] p = at(x, y);
        for (Shape shape : shapes()) {
            if (shape.tool == TEXT && shape.near(p[0], p[1], 0)) {
                selected = shape;
                float[] corner = view(shape.points.get(0));
                out.setText(shape.text);
                out.setStyle(shape.style);
                out.setSize(shape.size);
                out.setColor(Color.red(shape.color), Color.green(shape.color), Color.blue(shape.color), Color.alpha(shape.color));
                out.setRect(corner[0], corner[1], shape.textWidth() * scale, shape.size * scale);
                return OK;
            }
        }
        return NOT_FOUND;
    }

    int editText(WBTextObject text) {
        Shape old = selected;
        selected = null;
        if (old == null || !shapes().remove(old)) {
            return NOT_EXIST;
        }
        changed("erase " + old);
        return drawText(text);
    }

    // Pictures

    /** The shapes over a colour and a picture; the view's scale and offset apply when asked. */
    Bitmap render(int color, Bitmap picture, List<Shape> shapes, boolean view) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        if (view) {
            canvas.translate(-offsetX, -offsetY);
            canvas.scale(scale, scale);
        }
        if (picture != null) {
            canvas.drawBitmap(picture, null, new RectF(0, 0, width, height), null);
        }
        for (Shape shape : shapes) {
            shape.draw(canvas);
        }
        return bitmap;
    }

    static Bitmap decode(String path) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static boolean write(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    static final class Shape {
        final int tool, color, fill;
        final float width;
        final long owner;
        final List<float[]> points = new ArrayList<>();
        /** The text, or the file of a picture, stamp or video. */
        String text;
        /** A video's id, as the course page factory knows it. */
        String id;
        int size, style;
        boolean playing, loop;
        float seconds;

        Shape(int tool, int color, int fill, float width, long owner) {
            this.tool = tool;
            this.color = color;
            this.fill = fill;
            this.width = width;
            this.owner = owner;
        }

        float textWidth() {
            return text.length() * size * 0.6f;
        }

        boolean near(float x, float y, float slack) {
            float[] a = points.get(0);
            if (tool == TEXT) {
                return x >= a[0] && y >= a[1] && x <= a[0] + textWidth() && y <= a[1] + size;
            }
            for (int i = 0; i < points.size(); i++) {
                float[] p = points.get(Math.max(0, i - 1)), q = points.get(i);
                float dx = q[0] - p[0], dy = q[1] - p[1], length = dx * dx + dy * dy;
                float t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - p[0]) * dx + (y - p[1]) * dy) / length));
                if (Math.hypot(x - p[0] - t * dx, y - p[1] - t * dy) <= slack) {
                    return true;
                }
            }
            return false;
        }

        void draw(Canvas canvas) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            float[] a = points.get(0), b = points.get(points.size() - 1);
            RectF box = new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
            if (tool == TEXT) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(size);
                paint.setTypeface(Typeface.defaultFromStyle(style));
                canvas.drawText(text, a[0], a[1] + size, paint);
            } else if (tool == IMAGE || tool == STAMP) {
                Bitmap picture = decode(text);
                if (picture != null) {
                    canvas.drawBitmap(picture, a[0], a[1], null);
                }
            } else if (tool == RECT || tool == ELLIPSE) {
                Paint inside = new Paint(paint);
                inside.setStyle(Paint.Style.FILL);
                inside.setColor(fill);
                for (Paint p : new Paint[] {inside, paint}) {
                    if (tool == RECT) {
                        canvas.drawRect(box, p);
                    } else {
                        canvas.drawOval(box, p);
                    }
                }
            } else if (tool != MEDIA) {
                Path path = new Path();
                path.moveTo(a[0], a[1]);
                for (float[] p : points) {
                    path.lineTo(p[0], p[1]);
                }
                canvas.drawPath(path, paint);
            }
        }

        /** For example: Path #ffff0000 4 10,10 60,10 or Text #ff000000 24 "hello" 5,20. */
        @Override
        public String toString() {
            StringBuilder s = new StringBuilder(tool == MEDIA ? "Media" : WBToolType.valueOf(tool).name());
            s.append(" #").append(Integer.toHexString(color)).append(' ').append(tool == TEXT ? size : Math.round(width));
            if (text != null) {
                s.append(" \"").append(text).append('"');
            }
            for (float[] p : points) {
                s.append(' ').append(Math.round(p[0])).append(',').append(Math.round(p[1]));
            }
            return s.toString();
        }
    }
}
