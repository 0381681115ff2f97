/*
 * Runs the two code generators on the test's conversation interfaces and checks what they write.
 * BeansGenerator writes Java sources into a temporary directory. compile gives every written file
 * to the system Java compiler on the test's class path, so the sources must compile together, and
 * the sorted file names are compared as one list. The first test then loads the generated JspBean
 * from that directory and checks that values set through it reach a CustomerConversation. Before
 * that, it sets up a user identity, a ConversationAgent and a workspace for one session id.
 * ConversationToJSPBean runs through generate, which reads back only CustomerJspBean.java to check
 * its JNDI name and its superclass.
 */
package mellano.jspInfra.beansGen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mellano.jspInfra.agent.ConversationAgent;
import mellano.jspInfra.beans.GenericJspBean;
import mellano.jspInfra.userManagement.ThreadsIdentifier;
import mellano.jspInfra.userManagement.UserContext;
import mellano.jspInfra.workspace.WorkspaceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.deployment.DeploymentDescriptor;
import javax.naming.CompositeName;
import javax.tools.ToolProvider;

import org.junit.Test;

public class BeansGeneratorTest {

    /**
     * Passed with -NAME as the JNDI name; CustomerHome, nested below, returns a new
     * CustomerConversation from create.
     */
    private static final String HOME = CustomerHome.class.getName();

    @Test
    public void writesSourcesThatCompileAndAJspBeanThatReachesTheConversation() throws Exception {
        File dir = Files.createTempDirectory("beans").toFile();
        // The -p value becomes the package, as the later loadClass of generated.CustomerJspBean
        // shows; the second test leaves -p out.
        BeansGenerator.main(new String[] {"-d", dir.getPath(), "-p", "generated", "-NAME", HOME, Customer.class.getName()});

        // Besides the interface and its JspBean, one Formatter and JspStruct pair is written for
        // each of String, Integer and Address; no pair appears for the String[] tags.
        assertEquals("[AddressFormatter.java, AddressJspStruct.java, Customer.java, CustomerJspBean.java, "
                     + "IntegerFormatter.java, IntegerJspStruct.java, StringFormatter.java, StringJspStruct.java]",
                     compile(dir));

        // The same session id goes into the thread's user identity, into the workspace created
        // here, and into the lookup of the conversation at the end.
        UserContext user = new UserContext();
        user.setSession("generated-session");
        ThreadsIdentifier.getInstance().setIdentity(user);
        ConversationAgent.s_agent = new ConversationAgent();
        WorkspaceManager.getInstance().createWorkspace("generated-session",
            ConversationAgent.s_agent.createJNDIContext("dana", "secret", "t3://", "localhost", "7001"));

        // The test's own loader is the parent, so GenericJspBean and CustomerConversation resolve
        // to the same classes as here and the casts succeed.
        ClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader());
        GenericJspBean bean = (GenericJspBean)loader.loadClass("generated.CustomerJspBean").newInstance();
        bean.setConversationName("customer");
        Class beanClass = bean.getClass();
        // The setters are found by reflection because the bean class exists only after generation;
        // both take text.
        beanClass.getMethod("setFormattedName", String.class).invoke(bean, "Tom & Jerry");
        beanClass.getMethod("setFormattedAge", String.class).invoke(bean, "42");
        bean.clear();

        // The name comes back with its '&' escaped as '&amp;', while the text "42" has reached the
        // conversation as the int 42.
        assertEquals("Tom &amp; Jerry", beanClass.getMethod("getFormattedName").invoke(bean));
        assertEquals("42", beanClass.getMethod("getFormattedAge").invoke(bean));
        CustomerConversation conversation = (CustomerConversation)WorkspaceManager.getInstance()
            .getUserWorkspace("generated-session").getConversation("customer");
        assertEquals(42, conversation.getAge());
    }

    @Test
    public void aConversationOfSeveralInterfacesExtendsAllButTheEJBInterface() throws Exception {
        File dir = Files.createTempDirectory("shop").toFile();
        BeansGenerator.main(new String[] {"-d", dir.getPath(), "-NAME", HOME, Shop.class.getName()});

        assertEquals("[AddressFormatter.java, AddressJspStruct.java, Customer.java, IntegerFormatter.java, IntegerJspStruct.java, "
                     + "Shop.java, ShopJspBean.java, StringFormatter.java, StringJspStruct.java]", compile(dir));
        String shop = new String(Files.readAllBytes(new File(dir, "Shop.java").toPath()), "UTF-8");
        // Runs of whitespace are collapsed to single spaces, so line breaks inside the generated
        // declaration do not matter.
        assertTrue(shop.replaceAll("\\s+", " ").contains("public interface Shop extends Customer {"));
    }

    /** Compiles the sources written into dir and gives their names. */
    private static String compile(File dir) {
        String[] written = dir.list();
        // Sorted so that the returned name list has a fixed order whatever order File.list gives.
        Arrays.sort(written);
        // Four leading arguments: -cp with the running class path, so the generated code finds the
        // project's classes, and -d, so the class files land beside the sources.
        String[] javac = new String[written.length + 4];
        javac[0] = "-cp";
        javac[1] = System.getProperty("java.class.path");
        javac[2] = "-d";
        javac[3] = dir.getPath();
        for (int i = 0; i < written.length; i++) {
            javac[i + 4] = new File(dir, written[i]).getPath();
        }
        // run returns 0 only when compilation succeeds; null streams mean the standard in, out and
        // error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac));
        // The names were listed before compiling, so the .class files javac adds to the same
        // directory are not in the result.
        return Arrays.asList(written).toString();
    }

    @Test
    public void theJspBeanTakesItsJndiNameFromTheDescriptorAndItsSuperclassFromE() throws Exception {
        File dir = Files.createTempDirectory("jspBean").toFile();
        File text = new File(dir, "Customer.txt");
        // -D with a text file: its beanHomeName entry becomes the jndiName in the generated bean.
        Files.write(text.toPath(), ("beanHomeName=" + HOME).getBytes("UTF-8"));
        assertTrue(generate(dir, "-D", text.getPath()).contains("jndiName = \"" + HOME + "\";"));

        // -D also reads a serialized DeploymentDescriptor, and its bean home name shows up as the
        // jndiName.
        File ser = new File(dir, "CustomerBeanDD.ser");
        DeploymentDescriptor descriptor = new DeploymentDescriptor();
        descriptor.setBeanHomeName(new CompositeName("shop.CustomerHome"));
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ser));
        out.writeObject(descriptor);
        out.close();
        assertTrue(generate(dir, "-D", ser.getPath()).contains("jndiName = \"shop.CustomerHome\";"));

        // -e names the superclass of the generated bean. Each call writes CustomerJspBean.java
        // again into the same directory, and it is read right after, so earlier output does not
        // interfere.
        String withSuper = generate(dir, "-e", "shop.CustomerBaseJspBean", "-NAME", HOME);
        assertTrue(withSuper.contains("public class CustomerJspBean extends shop.CustomerBaseJspBean {"));
    }

    private static String generate(File dir, String... options) throws Exception {
        // The options come first, then -d with the directory, and the interface name last.
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "-d";
        args[options.length + 1] = dir.getPath();
        args[options.length + 2] = Customer.class.getName();
        ConversationToJSPBean.main(args);
        return new String(Files.readAllBytes(new File(dir, "CustomerJspBean.java").toPath()), "UTF-8");
    }

    public static class CustomerHome {
        public CustomerConversation create() { return new CustomerConversation(); }
    }

    /** The conversation the WebLogic stand-in gives for CustomerHome. */
    public static class CustomerConversation implements Customer {
        private String m_name;
        private int m_age;
        private Address m_address;
        private String[] m_tags;

        public String getName() { return m_name; }
        public void setName(String name) { m_name = name; }
        /**
         * Classification is not kept: the getter always gives null and the setter drops its value.
         */
        public String getClassification() { return null; }
        public void setClassification(String classification) {}
        public int getAge() { return m_age; }
        public void setAge(int age) { m_age = age; }
        public Address getAddress() { return m_address; }
        public void setAddress(Address address) { m_address = address; }
        public String[] getTags() { return m_tags; }
        public void setTags(String[] tags) { m_tags = tags; }
        /**
         * validate and store do nothing, so they never fail here.
         */
        public void validate() {}
        public void store() {}
        public EJBHome getEJBHome() { return null; }
        public Object getPrimaryKey() { return null; }
        public void remove() {}
        public Handle getHandle() { return null; }
        public boolean isIdentical(EJBObject other) { return other == this; }
    }
}
