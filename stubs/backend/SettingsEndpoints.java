/*
 * Stand-in for the app's own server (part of BackendServer): the settings area's endpoints.
 * Contacts/AddPersonIdentifier keeps the posted identity document in the table "PersonIdentifiers";
 * Photos/OCRExtractIdentity reads the SA identity number from the posted photo with Tesseract OCR
 * (tess4j + the system's libtesseract and eng traineddata) and answers it as OperationIdentity.
 */
package backend;

import net.sourceforge.tess4j.ITessAPI.TessPageSegMode;
import net.sourceforge.tess4j.Tesseract;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class SettingsEndpoints {
    static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";
    private static final Pattern DIGITS = Pattern.compile("[0-9][0-9 ]{11,}[0-9]");

    static void register(BackendServer server) {
        server.register("/Contacts/AddPersonIdentifier", request -> {
            if (request.get("PersonIdentifier").isEmpty())
                return new BackendServer.Response(400, "{\"Message\":\"PersonIdentifier required\"}");
            JSONObject row = new JSONObject();
            for (String field : new String[]{"PersonIdentifier", "VisitorName", "VisitorNumber", "ReferenceNumber",
                    "PersonIdentifierType", "PhotoGuid", "PhotoData"})
                row.put(field, request.get(field));
            row.put("MemberNumber", request.get("membershipNumber"));
            server.table("PersonIdentifiers").put(row);
            return BackendServer.Response.result(200, "Person Identifier Saved");
        });

        server.register("/Photos/OCRExtractIdentity", request -> {
            String photo = request.get("documentPhotoBase64");
            if (photo.isEmpty()) return BackendServer.Response.result(400, "No photo");
            String identity = readIdentityNumber(Base64.getMimeDecoder().decode(photo));
            if (identity == null) return BackendServer.Response.result(404, "No identity number found");
            JSONObject answer = new JSONObject();
            answer.put("ReturnCode", 200);
            answer.put("Message", "Identity Extracted");
            answer.put("OperationIdentity", identity);
            return BackendServer.Response.json(answer);
        });
    }

    /** The first 13-digit SA identity number (Luhn check digit) in the image's text, or null. */
    static String readIdentityNumber(byte[] imageBytes) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageBytes));
        if (image == null) return null;
        // over white: a transparent background would read as black
        BufferedImage opaque = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = opaque.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.drawImage(image, 0, 0, null);
        g.dispose();

        // without its data Tesseract crashes the JVM instead of failing
        if (!new File(TESSDATA, "eng.traineddata").exists())
            throw new IllegalStateException("No OCR data in " + TESSDATA);
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(TESSDATA);
        tesseract.setLanguage("eng");
        tesseract.setPageSegMode(TessPageSegMode.PSM_SINGLE_BLOCK);
        tesseract.setVariable("user_defined_dpi", "300");
        String text = tesseract.doOCR(opaque);

        Matcher matcher = DIGITS.matcher(text);
        while (matcher.find()) {
            String digits = matcher.group().replace(" ", "");
            for (int i = 0; i + 13 <= digits.length(); i++) {
                String candidate = digits.substring(i, i + 13);
                if (luhn(candidate)) return candidate;
            }
        }
        return null;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
