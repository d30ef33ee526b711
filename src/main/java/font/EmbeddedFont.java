/*
 * Embeds a font program into a document and builds the font descriptor from metrics read off the
 * parsed font, scaled to 1000 units per em. The constructor parses the stream and records the
 * font's name in the given dictionary under Ob.j_2.l. It then asks the font for the subset kept in
 * subset. parse creates the descriptor on first use and attaches the font stream to it. usedCodes
 * starts empty.
 */
package font;

import Ib.B_2;
import Ib.x_2;
import Wb.o_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public abstract class EmbeddedFont {
    public final Tb.a_2 document;
    public final boolean embedded;
    public B_2 font;
    public o_2 fontDescriptor;
    public final HashSet usedCodes = new HashSet<>();
    public final Ib.b_2 subset;

    public EmbeddedFont(Tb.a_2 doc, Ob.d_2 dictionary, InputStream inputStream) throws IOException {
        this.document = doc;
        this.embedded = true;
        // Must come first, because the next two lines dereference this.font, which parse sets.
        parse(inputStream);
        dictionary.m0(Ob.j_2.l, this.font.getName());
        this.subset = this.font.J(true);
    }

    public static o_2 createDescriptor(B_2 parsedFont) throws IOException {
        o_2 descriptor = new o_2();
        String name = parsedFont.getName();
        Ub.c_2 noBox = null;
        Ob.j_2 fontName = name != null ? Ob.j_2.u(name) : null;
        Ob.d_2 dict = descriptor.a;
        dict.h0(Ob.j_2.i0, fontName);
        Ib.p_2 metrics = parsedFont.C();
        Ib.t_2 postscript = parsedFont.E();
        descriptor.c(1, postscript.i > 0L || parsedFont.p().u == 1);
        int selection = metrics.w;
        // Italic when the ITALIC (1) or OBLIQUE (0x200) bit is set, e.g. 0x21 and 0x200 pass, 0
        // and 0x140 (regular with the WWS bit) fail.
        descriptor.c(64, (selection & 1) != 0 || (selection & 0x200) != 0);
        int familyClass = metrics.t;
        // Family classes 1, 7, 3, 4 and 5 set bit 2, and class 10 sets bit 8. Any other class,
        // such as 8, leaves both clear.
        if (familyClass != 1 && familyClass != 7) {
            if (familyClass == 10) {
                descriptor.c(8, true);
            } else if (familyClass == 3 || familyClass == 4 || familyClass == 5) {
                descriptor.c(2, true);
            }
        } else {
            descriptor.c(2, true);
        }
        float weight = metrics.g;
        dict.S(Ob.j_2.j0, weight);
        descriptor.c(4, true);
        descriptor.c(32, false);
        float italicAngle = postscript.f;
        dict.S(Ob.j_2.r0, italicAngle);
        Ib.f_2 header = parsedFont.m();
        Ub.c_2 box = new Ub.c_2();
        // scale font units to 1000 units per em
        float scaling = 1000.0F / header.i;
        Ob.a_2 boxArray = box.a;
        // The four box entries come from header.l, m, n and o, in that order, each scaled.
        boxArray.N(0, new Ob.f_2(header.l * scaling));
        boxArray.N(1, new Ob.f_2(header.m * scaling));
        boxArray.N(2, new Ob.f_2(header.n * scaling));
        boxArray.N(3, new Ob.f_2(header.o * scaling));
        Ob.j_2 boxKey = Ob.j_2.c0;
        dict.h0(boxKey, boxArray);
        Ib.g_2 horizontal = parsedFont.p();
        float ascent = horizontal.f * scaling;
        dict.S(Ob.j_2.f, ascent);
        float descent = horizontal.g * scaling;
        dict.S(Ob.j_2.K, descent);
        // At 1.2 or above, cap height and x-height come from metrics.F and E. Below that they are
        // estimated: with x = 700, y = 200 and scaling 1, cap height is 900 and x-height is 350.
        if (metrics.e >= 1.2) {
            float capHeight = metrics.F * scaling;
            dict.S(Ob.j_2.p, capHeight);
            float xHeight = metrics.E * scaling;
            dict.S(Ob.j_2.h1, xHeight);
        } else {
            float capHeight = (metrics.x + metrics.y) * scaling;
            dict.S(Ob.j_2.p, capHeight);
            float xHeight = metrics.x / 2.0F * scaling;
            dict.S(Ob.j_2.h1, xHeight);
        }
        Ob.a_2 storedBox = (Ob.a_2) dict.u(boxKey);
        // Reads back the box just stored under boxKey and writes 0.13 times the value Ub.c_2.a()
        // gives for it.
        float stemV = (storedBox != null ? new Ub.c_2(storedBox) : noBox).a() * 0.13F;
        dict.S(Ob.j_2.T0, stemV);
        return descriptor;
    }

    public final void parse(InputStream inputStream) throws IOException {
        Ub.d_2 fontStream = new Ub.d_2(this.document, inputStream, Ob.j_2.Z);
        int length = fontStream.a().length;

        Ob.r_2 cosStream = fontStream.a;

        // The stream's byte length is recorded on cosStream under Ob.j_2.w0 before any parsing.
        cosStream.V(Ob.j_2.w0, length);
        Ob.h_2 input = null;
        try {
            input = cosStream.q0();

            x_2 parser = new x_2(false, false);
            parser.a = true;
            this.font = parser.b(new Ib.m_2(input));
            if (this.font.C() != null) {
                this.font.C().getClass();
            }
            // The descriptor is built only while none exists, so calling parse again keeps the
            // first one.
            if (this.fontDescriptor == null) {
                this.fontDescriptor = createDescriptor(this.font);
            }
        } finally {
            // F4.c_2.e receives the input whether parsing succeeded or threw, including null if q0
            // threw before assignment.
            F4.c_2.e(input);
        }
        // Runs after the try, so when parsing fails the font stream is never attached to the
        // descriptor.
        this.fontDescriptor.a.j0(Ob.j_2.g0, fontStream);
    }
}
