package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.kxml2.io.KXmlParser;

public class XmlDocumentParserTest {

    @Test
    public void shippedApnXmlListsOperatorsWithTheStandInProxyAndFourBearers() throws Exception {
        KXmlParser parser = new KXmlParser();                  // as NetworkSettingsForm.loadConfig
        parser.setInput(new InputStreamReader(getClass().getResourceAsStream("/apn.xml"), "UTF-8"));
        XmlDocumentParser document = new XmlDocumentParser();
        document.parse(parser);
        XmlElement root = document.getRootElement();
        assertEquals("联网方式选择", root.getAttribute(null, "title"));

        List<String> operators = new ArrayList<>();
        for (int i = 0; i < root.size(); i++) {
            XmlElement net = root.getElement(i);
            // Children for which getElement gives null are skipped, here and in the inner loop, so
            // only element children are counted.
            if (net == null || !"net".equals(net.getName())) {
                continue;
            }
            operators.add(net.getAttribute(null, "type"));
            assertEquals("127.0.0.1:8818", net.getAttribute(null, "proxy"));
            StringBuilder bearers = new StringBuilder();
            for (int j = 0; j < net.size(); j++) {
                if (net.getElement(j) != null) {
                    bearers.append(net.getElement(j).getAttribute(null, "type")).append(' ');
                }
            }
            // Each type is followed by a space, so the expected string ends with one.
            assertEquals("net wap http wifi ", bearers.toString());
        }
        assertEquals(java.util.Arrays.asList("cmcc", "unicom", "telecom"), operators);
    }
}
