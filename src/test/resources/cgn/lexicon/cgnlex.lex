<?xml version="1.0" encoding="ISO-8859-1"?>
<!DOCTYPE lex SYSTEM "lex.dtd">
<lex id="cgnlex">
   <entry>
      <ort>ga</ort>
      <lemma>gaan</lemma>
      <pos>WW(pv,tgw,ev)</pos>
      <id nlid="30559"/>
   </entry>
   <entry>
      <ort>gaan</ort>
      <lemma>gaan</lemma>
      <pos>WW(pv,tgw,mv)</pos>
      <id nlid="30559"/>
   </entry>
   <entry>
      <ort>gaat</ort>
      <lemma>gaan</lemma>
      <pos>WW(pv,tgw,met-t)</pos>
      <id nlid="30559"/>
   </entry>
   <entry>
      <ort>neem</ort>
      <lemma>nemen</lemma>
      <pos>WW(pv,tgw,ev)</pos>
      <id nlid="60001"/>
   </entry>
   <entry>
      <ort>neemt</ort>
      <lemma>nemen</lemma>
      <pos>WW(pv,tgw,met-t)</pos>
      <id nlid="60001"/>
   </entry>
   <entry>
      <ort>is</ort>
      <lemma>zijn</lemma>
      <pos>WW(pv,tgw,ev)</pos>
      <id nlid="60100"/>
   </entry>
   <entry>
      <ort>rijden</ort>
      <lemma>rijden</lemma>
      <pos>WW(pv,tgw,mv)</pos>
      <id nlid="60200"/>
   </entry>
   <entry>
      <ort>koud</ort>
      <lemma>koud</lemma>
      <pos>ADJ(vrij)</pos>
      <id nlid="70001"/>
   </entry>
   <entry>
      <ort>duur</ort>
      <lemma>duur</lemma>
      <pos>ADJ(vrij)</pos>
      <id nlid="70002"/>
   </entry>
   <entry>
      <ort>fiets</ort>
      <lemma>fiets</lemma>
      <pos>N(soort,ev)</pos>
      <id nlid="104000"/>
   </entry>
   <entry>
      <ort>trein</ort>
      <lemma>trein</lemma>
      <pos>N(soort,ev)</pos>
      <id nlid="104897"/>
   </entry>
   <entry>
      <ort>treinen</ort>
      <lemma>trein</lemma>
      <pos>N(soort,mv)</pos>
      <id nlid="104897"/>
   </entry>
   <entry>
      <ort>werk</ort>
      <lemma>werk</lemma>
      <pos>N(soort,ev)</pos>
      <id nlid="105000"/>
   </entry>
   <entry>
      <ort>ex-collega</ort>
      <lemma>ex-collega</lemma>
      <pos>N(soort,ev)</pos>
      <id nlid="106000"/>
   </entry>
   <entry>
      <ort>de</ort>
      <lemma>de</lemma>
      <pos>LID(bep)</pos>
      <id nlid="134796"/>
   </entry>
   <entry>
      <ort>het</ort>
      <lemma>het</lemma>
      <pos>VNW(pers)</pos>
      <id nlid="134800"/>
   </entry>
   <entry>
      <ort>ik</ort>
      <lemma>ik</lemma>
      <pos>VNW(pers)</pos>
      <id nlid="135001"/>
   </entry>
   <entry>
      <ort>we</ort>
      <lemma>we</lemma>
      <pos>VNW(pers)</pos>
      <id nlid="135002"/>
   </entry>
   <entry>
      <ort>mijn</ort>
      <lemma>mijn</lemma>
      <pos>VNW(bez)</pos>
      <id nlid="135003"/>
   </entry>
   <entry>
      <ort>ge</ort>
      <lemma>ge</lemma>
      <pos>VNW(pers)</pos>
      <id nlid="135004"/>
   </entry>
   <entry>
      <ort>je</ort>
      <lemma>je</lemma>
      <pos>VNW(pers)</pos>
      <id nlid="135108"/>
   </entry>
   <entry>
      <ort>met</ort>
      <lemma>met</lemma>
      <pos>VZ(init)</pos>
      <id nlid="135170"/>
   </entry>
   <entry>
      <ort>nou</ort>
      <lemma>nou</lemma>
      <pos>BW()</pos>
      <id nlid="135232"/>
   </entry>
   <entry>
      <ort>altijd</ort>
      <lemma>altijd</lemma>
      <pos>BW()</pos>
      <id nlid="135300"/>
   </entry>
   <entry>
      <ort>naar</ort>
      <lemma>naar</lemma>
      <pos>VZ(init)</pos>
      <id nlid="135400"/>
   </entry>
   <entry>
      <ort>vandaag</ort>
      <lemma>vandaag</lemma>
      <pos>BW()</pos>
      <id nlid="135500"/>
   </entry>
   <entry>
      <ort>morgen</ort>
      <lemma>morgen</lemma>
      <pos>BW()</pos>
      <id nlid="135600"/>
   </entry>
   <entry>
      <ort>samen</ort>
      <lemma>samen</lemma>
      <pos>BW()</pos>
      <id nlid="135700"/>
   </entry>
   <entry>
      <ort>nee</ort>
      <lemma>nee</lemma>
      <pos>TSW()</pos>
      <id nlid="135800"/>
   </entry>
   <entry>
      <ort>ja</ort>
      <lemma>ja</lemma>
      <pos>TSW()</pos>
      <id nlid="135801"/>
   </entry>
   <entry>
      <ort>te</ort>
      <lemma>te</lemma>
      <pos>BW()</pos>
      <id nlid="135900"/>
   </entry>
   <entry>
      <ort>niet</ort>
      <lemma>niet</lemma>
      <pos>BW()</pos>
      <id nlid="135950"/>
   </entry>
   <entry>
      <ort>dan</ort>
      <lemma>dan</lemma>
      <pos>BW()</pos>
      <id nlid="135960"/>
   </entry>
   <entry>
      <ort>ook</ort>
      <lemma>ook</lemma>
      <pos>BW()</pos>
      <id nlid="135970"/>
   </entry>
</lex>
